/*
 * The result of an operation: whether it succeeded, its message, the primary keys it succeeded on
 * and the error messages it recorded (with those of its validators).
 */
package kd.bos.entity.operate;

import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IOperationResult {

    boolean isSuccess();

    String getMessage();

    void setMessage(String message);

    boolean isShowMessage();

    void setShowMessage(boolean showMessage);

    List<Object> getSuccessPkIds();

    void setSuccessPkIds(List<Object> successPkIds);

    List<OperateErrorInfo> getAllErrorInfo();

    void addErrorInfo(OperateErrorInfo operateInfo);

    /** The operation's error messages together with its validators', as one list. */
    List<IOperateInfo> getAllErrorOrValidateInfo();
}
