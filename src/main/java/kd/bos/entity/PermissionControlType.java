/*
 * How the permission of an entity is controlled: whether its data is controlled by business
 * function, and the fields that give the data dimension and the assisting dimension. An empty
 * object stands for an entity whose runtime metadata gives none.
 */
package kd.bos.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class PermissionControlType implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean controlFunction;
    private String dataDimensionField;
    private String dataAssistDimensionField;
    private boolean emptyObject;

    public boolean isControlFunction() {
        return controlFunction;
    }

    public void setControlFunction(boolean controlFunction) {
        this.controlFunction = controlFunction;
    }

    public String getDataDimensionField() {
        return dataDimensionField;
    }

    public void setDataDimensionField(String dataDimensionField) {
        this.dataDimensionField = dataDimensionField;
    }

    public String getDataAssistDimensionField() {
        return dataAssistDimensionField;
    }

    public void setDataAssistDimensionField(String dataAssistDimensionField) {
        this.dataAssistDimensionField = dataAssistDimensionField;
    }

    public boolean isEmptyObject() {
        return emptyObject;
    }

    public void setEmptyObject(boolean emptyObject) {
        this.emptyObject = emptyObject;
    }
}
