/*
 * Where an expression's variables get their values: the fields of the current row of a
 * RowDataModel.
 */
package kd.bos.entity.formula;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BOSExpressionContext {

    private final RowDataModel rowDataModel;

    public BOSExpressionContext(RowDataModel rowDataModel) {
        this.rowDataModel = rowDataModel;
    }

    public RowDataModel getRowDataModel() {
        return rowDataModel;
    }

    public Boolean tryGetValue(String key, OutValue<Object> value) {
        return rowDataModel.tryGetValue(key, value);
    }
}
