/*
 * Describes a list field whose column is drawn by an ApproverColumnDesc. The field always reports
 * itself as visible, as a list business field and as complex. It carries one setting,
 * showApproverType, which it hands to every column description it builds.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ApproverColumnDesc;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ApproverListField extends ListField{
    private static final long serialVersionUID = 8054934794201775184L;

    /**
     * Stays null until setShowApproverType is called. The value is passed through unchanged to
     * each column description.
     */
    private String showApproverType;

    public ApproverListField(String key){
        super(key);
    }

    /**
     * dt, mainOrg and forQing are ignored, and a new column description is built from the field
     * key on every call.
     */
    @Override
    @SdkInternal
    public AbstractColumnDesc getColumnDesc(DynamicObjectType dt, String mainOrg, boolean forQing) {
        ApproverColumnDesc approverColumnDesc=new ApproverColumnDesc(getKey());
        approverColumnDesc.setShowApproverType(getShowApproverType());
        return approverColumnDesc;
    }
    @Override
    public boolean isVisible() {
        return true;
    }
    @Override
    public boolean isListBusinessField() {
        return true;
    }

    @Override
    public boolean isComplex() {
        return true;
    }

    public String getShowApproverType() {
        return showApproverType;
    }

    public void setShowApproverType(String showApproverType) {
        this.showApproverType = showApproverType;
    }
}
