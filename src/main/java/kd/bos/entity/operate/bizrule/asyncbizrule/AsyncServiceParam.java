/*
 * Serializable carrier for the inputs of an asynchronous service call on a bill: the bill's id and
 * number, the organization id, a string-to-string parameter map and an optional log id, read and
 * written through plain getters and setters.
 */
package kd.bos.entity.operate.bizrule.asyncbizrule;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class AsyncServiceParam implements Serializable {

    private static final long serialVersionUID = 9029503392786079278L;

    /**
     * Declared as Object, so no particular key type is imposed here.
     */
    private Object billID;

    private String billNo;

    private long orgID;

    private Map<String, String> serviceParam;

    /**
     * A boxed Long, so a missing log id is null, while orgID defaults to 0.
     */
    private Long logID;

    @Override
    public String toString() {
        // Prints the parameter map's keys and values as two separate arrays; both come from the
        // same map, so their positions line up by that map's iteration order.
        return "AsyncServiceParam{" +
                "billID=" + billID +
                ", billNo='" + billNo + '\'' +
                ", orgID=" + orgID +
                ", serviceParam=" + (serviceParam == null ? "null" :
                "keys:" + Arrays.toString(serviceParam.keySet().toArray()) +
                ";values:"+Arrays.toString(serviceParam.values().toArray()))+
                ", logID=" + logID +
                '}';
    }

    public Object getBillID() {
        return billID;
    }

    public String getBillNo() {
        return billNo;
    }

    public long getOrgID() {
        return orgID;
    }

    public void setBillID(Object billID) {
        this.billID = billID;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setOrgID(long orgID) {
        this.orgID = orgID;
    }

    public Map<String, String> getServiceParam() {
        return serviceParam;
    }

    public void setServiceParam(Map<String, String> serviceParam) {
        this.serviceParam = serviceParam;
    }

    public Long getLogID() {
        return logID;
    }

    public void setLogID(Long logID) {
        this.logID = logID;
    }
}
