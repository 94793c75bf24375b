/*
 * A flex field offered to analysis, with the type of its flex data rows and its flex type id.
 */
package kd.bos.entity.qing;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FlexProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FlexAnalysisField extends AnalysisField {

    private static final long serialVersionUID = -1587201457023816644L;

    private final DynamicObjectType flexDataType;
    private final int flexTypeId;

    public FlexAnalysisField(MainEntityType mainType, FlexProp flexProp, DynamicObjectType flexDataType, int flexTypeId) {
        super(mainType, flexProp);
        this.flexDataType = flexDataType;
        this.flexTypeId = flexTypeId;
    }

    public DynamicObjectType getFlexDataType() {
        return flexDataType;
    }

    public int getFlexTypeId() {
        return flexTypeId;
    }
}
