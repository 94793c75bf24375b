/*
 * A field offered to analysis: the entity it is analysed in and the field property.
 */
package kd.bos.entity.qing;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AnalysisField implements Serializable {

    private static final long serialVersionUID = 7723390628436910251L;

    private final MainEntityType mainType;
    private final IDataEntityProperty fieldProp;

    public AnalysisField(MainEntityType mainType, IDataEntityProperty fieldProp) {
        this.mainType = mainType;
        this.fieldProp = fieldProp;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }
}
