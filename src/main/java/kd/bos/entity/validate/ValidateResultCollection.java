/*
 * The results of the validators of one operation, in the order they were added, each under its
 * validator key. It succeeds when every result does.
 */
package kd.bos.entity.validate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ValidateResultCollection implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ValidateResult> validateErrors = new ArrayList<>();

    @CollectionPropertyAttribute(collectionItemPropertyType = ValidateResult.class)
    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    public void addValidateError(String validatorKey, ValidateResult validateResult) {
        validateResult.setValidatorKey(validatorKey);
        validateErrors.add(validateResult);
    }

    public boolean isSuccess() {
        for (ValidateResult result : validateErrors) {
            if (!result.isSuccess()) {
                return false;
            }
        }
        return true;
    }
}
