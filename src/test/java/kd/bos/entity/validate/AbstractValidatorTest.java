/*
 * Checks how AbstractValidator records messages, using a validator whose validate does nothing,
 * and how it reads the variables of a precondition. Each addMessage call goes into the validate
 * result. The bill-number prefix, level, error code and title depend on the option variables and
 * on the entity's error code at the moment of the call.
 */
package kd.bos.entity.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.exception.KDBizException;

class AbstractValidatorTest {

    static class Validator extends AbstractValidator {
        @Override
        public void validate() {
        }
    }

    @Test
    void billNumberPrefixLevelsAndCodes() {
        MainEntityType type = RequiredValidatorTest.type();
        ExtendedDataEntity bill = new ExtendedDataEntity(RequiredValidatorTest.bill(type, "B001", "A"), 0, 0, -1);
        OperateOption option = new OperateOption();
        Validator validator = new Validator();
        validator.setValidateContext(new ValidateContext(type, type, null, option));
        validator.getValidateContext().setDataEntityLength(1);

        // With one data entity and no batch import set, the message gets no bill-number prefix.
        validator.addMessage(bill, "single");
        // Under batch import the bill number is put in front with a full-width colon, giving
        // "B001： batch".
        option.setVariableValue("batchImport", "true");
        validator.addMessage(bill, "batch", ErrorLevel.Warning);
        validator.setAddBillNoForContent(false);
        // With the prefix turned off the message stays plain and gets the code errorcode_001.
        validator.addMessage(bill, "unnumbered");
        // This Info message is not among the four errors read below.
        validator.addMessage(bill, "info", ErrorLevel.Info);
        // An error code on the entity becomes errorcode_att_ followed by that code, and the error
        // gets its own title.
        bill.setValidataErrorCode("timeout");
        validator.addMessage(bill, "timeout");

        List<OperateErrorInfo> errors = validator.getValidateResult().getAllErrorInfo();
        assertEquals(4, errors.size());
        assertEquals("single", errors.get(0).getMessage());
        assertEquals("B001： batch", errors.get(1).getMessage());
        assertEquals(ErrorLevel.Warning, errors.get(1).getLevel());
        assertEquals("unnumbered", errors.get(2).getMessage());
        assertEquals("errorcode_001", errors.get(2).getErrorCode());
        assertEquals("errorcode_att_timeout", errors.get(3).getErrorCode());
        assertEquals("未知方法", errors.get(3).getTitle());
        assertEquals(4, validator.getFalseDataEntities().size());
    }

    @Test
    void preconditionVariablesAndParseError() {
        Validator validator = new Validator();
        // The variables of the precondition come back as the property set.
        validator.setValidation(Map.of("preCondition", Map.of("ruleCondition", "qty > price")));
        assertEquals(Set.of("qty", "price"), validator.preparePropertys());

        Validator broken = new Validator();
        MainEntityType type = RequiredValidatorTest.type();
        broken.setValidateContext(new ValidateContext(type, type, "Save", new OperateOption()));
        broken.setValidation(Map.of("preCondition", Map.of("ruleCondition", "qty >")));
        // A condition that fails to parse raises KDBizException. Its message starts with the
        // entity and the Save operation, ahead of the parse detail.
        assertTrue(assertThrows(KDBizException.class, broken::preparePropertys).getMessage().startsWith("Order-Save，"));
    }
}
