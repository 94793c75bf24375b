/*
 * The messages one validator recorded, with the prompts on the fields, under the validator's key.
 * It succeeds while it holds no message above Info.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.operate.AbstractOperationResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ValidateResult extends AbstractOperationResult {

    private static final long serialVersionUID = 1L;

    private String validatorKey;

    @SimplePropertyAttribute
    public String getValidatorKey() {
        return validatorKey;
    }

    public void setValidatorKey(String validatorKey) {
        this.validatorKey = validatorKey;
    }

    @Override
    @JsonIgnore
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return new ArrayList<>(getAllErrorInfo());
    }
}
