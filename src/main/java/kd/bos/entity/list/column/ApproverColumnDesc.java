/*
 * Supplies approver text for each row from a map keyed by the row's primary key as a string. The
 * map must be set through setApproverNums before values are read. A missing map or a missing entry
 * yields an empty string rather than null.
 */
package kd.bos.entity.list.column;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ApproverColumnDesc extends AbstractColumnDesc {

    Map<String, String> approverNums;
    private String showApproverType;

    public Map<String, String> getApproverNums() {
        return approverNums;
    }

    public void setApproverNums(Map<String, String> approverNums) {
        this.approverNums = approverNums;
    }

    public String getShowApproverType() {
        return showApproverType;
    }

    public void setShowApproverType(String showApproverType) {
        this.showApproverType = showApproverType;
    }

    public ApproverColumnDesc(String key) {
        super(key);
    }

    @Override
    public Object getValue(DynamicObject dr) {
        if (approverNums == null) {
            return "";
        }
        // A row whose primary key is 1001 looks up "1001"; the row's primary key must be non-null
        // here.
        Object value = approverNums.get(dr.getPkValue().toString());
        if (value == null) {
            value = "";
        }
        return value;
    }
}
