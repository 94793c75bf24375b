/*
 * Shows a voucher number for each list row, looked up by the row's primary key as a string. It
 * uses the packaged service result map when present and otherwise the vchNums map set from
 * outside. A missing map or entry gives an empty string.
 */
package kd.bos.entity.list.column;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.ScriptDeprecated;

/**
 * 凭证编号列的描述
 */
@ScriptDeprecated
public class VoucherNoColumnDesc extends AbstractColumnDesc {
    /**
     * operationKey and listFieldId are set only by the three-argument constructor and stay null
     * otherwise.
     */
    private String operationKey;
    private String listFieldId;

    public String getOperationKey() {
        return operationKey;
    }

    public String getListFieldId() {
        return listFieldId;
    }

    private Map<String, String> vchNums;

    @ScriptDeprecated
    public Map<String, String> getVchNums() {
        return vchNums;
    }

    @ScriptDeprecated
    public void setVchNums(Map<String, String> vchNums) {
        this.vchNums = vchNums;
    }

    public VoucherNoColumnDesc(String key) {
        super(key);
    }

    public VoucherNoColumnDesc(String key, String operationKey, String listFieldId) {
        super(key);
        this.operationKey = operationKey;
        this.listFieldId = listFieldId;
    }

    @Override
    public Object getValue(DynamicObject dr) {
        // The service result map, when non-null, always takes priority over vchNums, even if
        // vchNums is also set.
        if (getPackageServiceResultMap() == null) {
            if (vchNums == null) {
                return "";
            }
            Object value = vchNums.get(dr.getPkValue().toString());
            if (value == null) {
                return "";
            }
            return value;
        } else {
            Object value = getPackageServiceResultMap().get(dr.getPkValue().toString());
            if (value == null) {
                value = "";
            }
            return value;
        }
    }

    @Override
    public String getColumnServiceName() {
        // The fixed service name under which this column's values are requested.
        return "VoucherNoListColumn";
    }

}
