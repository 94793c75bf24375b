/*
 * Holds the outcome of an operation over a set of bills: an overall success flag, the primary keys
 * that succeeded, bill numbers keyed by primary key, error infos, a message with display flags,
 * and a capped list of prompt field positions. Success is derived rather than stored. isSuccess is
 * false if the flag was cleared or if any error info has a level other than Info. addErrorInfo
 * also drops that error's key from the success list. setMessage, addErrorInfo and
 * removeSuccessPkIds each emit a trace span, but only when real-time entity tracing is on.
 */
package kd.bos.entity.operate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.FieldPos;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractOperationResult implements IOperationResult, Serializable {
    private static final String SPAN_TYPE_OPERATIONRESULT = "operationresult";
    private static final long serialVersionUID = 3588514605573685468L;
    /**
     * Starts true. isSuccess can still report false once a non-Info error info is added, so
     * clearing this flag is not the only way to fail.
     */
    boolean success = true;
    boolean needSign;
    private String clearText;
    boolean needWfAssignPersons;
    boolean cancelWriteLog;
    private String message;
    private boolean showMessage = true;
    private int billCount = 0;
    /**
     * The getter returns this live list and the setter stores the caller's list by reference, so
     * outside changes show up here. addErrorInfo and removeSuccessPkIds also take entries out of
     * it.
     */
    private List<Object> successPkIds = new ArrayList<>();
    /**
     * Keyed by primary key. Neither addErrorInfo nor removeSuccessPkIds touches this map, so a
     * failed key keeps its bill number.
     */
    private Map<Object,String> billNos = new HashMap<>();
    /**
     * Protected, so a subclass may append to it directly. Such appends skip the success-key
     * removal done in addErrorInfo, but isSuccess still counts them.
     */
    protected List<OperateErrorInfo> errorInfos = new ArrayList<>();
    private int messageType = 0;
    private String formId;
    private List<FieldPos> promptField = new ArrayList<>();

    @Override
    @SimplePropertyAttribute
    @KSMethod
    public String getMessage() {
        return this.message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;

        // The span is opened only under real-time tracing and is closed by try-with-resources
        // right after the message tag is added.
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create("operationresult", "setMessage",
                    EntityTraceHint.getHintDisLinkAPM());) {
                span.addLocaleTag("message", message);
            }
        }
    }

    @Override
    @SimplePropertyAttribute(name = "ShowMessage")
    @KSMethod
    public boolean isShowMessage() {
        return showMessage;
    }

    @Override
    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    @Override
    @SimplePropertyAttribute
    @KSMethod
    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    @Override
    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    public void addSuccessPkId(Object pkId) {
        this.successPkIds.add(pkId);
    }

    @KSMethod
    @SimplePropertyAttribute
    public Map<Object, String> getBillNos() {
        return this.billNos;
    }

    public void setBillNos(Map<Object, String> billNos) {
        this.billNos = billNos;
    }

    @Override
    @CollectionPropertyAttribute(
            collectionItemPropertyType = OperateErrorInfo.class
    )
    public List<OperateErrorInfo> getAllErrorInfo() {
        return errorInfos;
    }

    public void setAllErrorInfo(List<OperateErrorInfo> errorInfoes) {
        this.errorInfos = errorInfoes;
    }

    @Override
    public void addErrorInfo(OperateErrorInfo operateInfo) {
        errorInfos.add(operateInfo);

        // List.remove(Object) drops only the first equal element: with successPkIds [1, 2, 2] and
        // an error for pk 2, the list becomes [1, 2]. Matching uses equals, so a Long 2 does not
        // remove an Integer 2.
        successPkIds.remove(operateInfo.getPkValue());

        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create("operationresult", "addErrorInfo",
                    EntityTraceHint.getHintDisLinkAPM());) {
                span.addLocaleTag("operateInfo", operateInfo);
            }
        }
    }

    public void removeSuccessPkIds(List<Object> pkIds) {
        if (successPkIds == null || successPkIds.isEmpty())
            return;
        // Null or empty input on either side returns before any removal or trace span.
        if (pkIds == null || (pkIds != null && pkIds.isEmpty()))
            return;
        // Unlike the single remove in addErrorInfo, removeAll drops every occurrence of each given
        // key.
        successPkIds.removeAll(pkIds);

        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create("operationresult", "removePkIds",
                    EntityTraceHint.getHintDisLinkAPM());) {
                span.addLocaleTag("pkids", pkIds);
            }
        }
    }

    @Override
    @SimplePropertyAttribute(name = "success")
    @KSMethod
    public boolean isSuccess() {

        // Example: a true flag with error levels [Info, Info] gives true. Adding one error whose
        // level is not Info gives false. With no error infos, the flag alone decides.
        if (!success)
            return false;
        for (OperateErrorInfo errorInfo : errorInfos) {
            if (errorInfo.getLevel() != ErrorLevel.Info)
                return false;
        }
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @SimplePropertyAttribute
    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    @SimplePropertyAttribute(name = "needSign")
    @KSMethod
    public boolean isNeedSign() {
        return needSign;
    }

    public void setNeedSign(boolean needSign) {
        this.needSign = needSign;
    }

    @SimplePropertyAttribute(name="clearText")
    @KSMethod
    public String getClearText() {
        return clearText;
    }

    public void setClearText(String clearText) {
        this.clearText = clearText;
    }
    @SimplePropertyAttribute(name = "needWfAssignPersons")
    @KSMethod
    public boolean isNeedWfAssignPersons() {
        return needWfAssignPersons;
    }

    public void setNeedWfAssignPersons(boolean needWfAssignPersons) {
        this.needWfAssignPersons = needWfAssignPersons;
    }

    @SimplePropertyAttribute(name = "CancelWriteLog")
    @KSMethod
    public boolean isCancelWriteLog() {
        return cancelWriteLog;
    }

    public void setCancelWriteLog(boolean cancelWriteLog) {
        this.cancelWriteLog = cancelWriteLog;
    }

    @SimplePropertyAttribute
    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    @CollectionPropertyAttribute(
            collectionItemPropertyType = FieldPos.class
    )
    public List<FieldPos> getPromptField() {
        return promptField;
    }

    public void setPromptField(List<FieldPos> promptField) {
        this.promptField = promptField;
    }

    // at most 500 prompt fields are kept
    public void addPromptField(FieldPos fieldPos) {
        // When the list already holds 500 or more entries, the field is dropped silently, with no
        // exception and no return signal.
        if (this.promptField.size() < 500) {
            this.promptField.add(fieldPos);
        }
    }

    public void addPromptField(List<FieldPos> fieldPos) {
        if (fieldPos == null || fieldPos.size() == 0) return;
        // Example: with 480 fields held and 30 given, 510 exceeds 500, so count is 20 and only the
        // first 20 of the given list are added, in order.
        if (this.promptField.size() + fieldPos.size() <= 500) {
            this.promptField.addAll(fieldPos);
        } else {
            int count = 500 - this.promptField.size();
            this.promptField.addAll(fieldPos.subList(0,count));
        }
    }
}
