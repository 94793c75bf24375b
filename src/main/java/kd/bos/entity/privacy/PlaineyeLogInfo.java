/*
 * Mutable bean carrying one log record: entity number, field description and identifier, operation
 * terminal and type, bill number, organization ID and current user ID. There is no logic; every
 * value is set and read through plain accessors.
 */
package kd.bos.entity.privacy;

public class PlaineyeLogInfo {
    /**
     * Field and accessor names keep their underscore and spelling, so bean tools see properties
     * under these exact names.
     */
    private String fentity_number;
    private String fielDesc;
    private String fieldIdent;
    private String opTerminal;
    private String opType;
    private String billno;
    /**
     * Organization and user IDs are primitive longs, so an unset value reads as 0, not null.
     */
    private long orgId;
    private long currUserId;



    public String getFentity_number() {
        return fentity_number;
    }
    public void setFentity_number(String fentity_number) {
        this.fentity_number = fentity_number;
    }

    public String getFielDesc() {
        return fielDesc;
    }
    public void setFielDesc(String fielDesc) {
        this.fielDesc = fielDesc;
    }

    public String getFieldIdent() {
        return fieldIdent;
    }
    public void setFieldIdent(String fieldIdent) {
        this.fieldIdent = fieldIdent;
    }

    public String getOpTerminal() {
        return opTerminal;
    }
    public void setOpTerminal(String opTerminal) {
        this.opTerminal = opTerminal;
    }

    public String getOpType() {
        return opType;
    }
    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getBillno() {
        return billno;
    }
    public void setBillno(String billno) {
        this.billno = billno;
    }

    public long getOrgId() {
        return orgId;
    }
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getCurrUserId() {
        return currUserId;
    }
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
