/*
 * Tests OperationResult. An error removes its key from the success keys, and only Info errors and
 * passing validators leave the result successful. Merging a peer batch appends its successes,
 * counts, sponsor and validation errors, while merging a sub-result keeps only keys both sides
 * report. toString is checked by parsing it back from JSON.
 */
package kd.bos.entity.operate.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;

class OperationResultTest {

    /**
     * Copies the keys into a mutable list, since adding an error removes keys from it; the bill
     * count is the key count.
     */
    private static OperationResult result(Object... pks) {
        OperationResult result = new OperationResult();
        result.setSuccessPkIds(new ArrayList<>(List.of(pks)));
        result.setBillCount(pks.length);
        return result;
    }

    private static List<Object> pks(OperationResult result) {
        // Gathers the key of every error and validation entry, in the order the result reports
        // them.
        return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getPkValue).collect(Collectors.toList());
    }

    @Test
    void errorsDropSuccessKeysAndMergeAddsPeerBatches() {
        OperationResult result = result(1L, 2L, 3L);
        result.addErrorInfo(new OperateErrorInfo("e1", ErrorLevel.Error, 2L));
        assertEquals(List.of(1L, 3L), result.getSuccessPkIds());
        assertFalse(result.isSuccess());

        OperationResult peer = result(12L, 5L);
        ValidateResult validate = new ValidateResult();
        validate.addErrorInfo(new OperateErrorInfo("v1", ErrorLevel.Warning, 12L));
        peer.getValidateResult().addValidateError("mustinput", validate);
        peer.addErrorInfo(new OperateErrorInfo("i1", ErrorLevel.Info, ""));
        peer.setSponsor("u1");
        // Merging appends the peer's keys, adds the bill counts (3 + 2 = 5), and takes the peer's
        // sponsor and validation errors.
        result.mergeOperateResult(peer);
        // Key 12 stays because its warning came through the validate result, not through
        // addErrorInfo.
        assertEquals(List.of(1L, 3L, 12L, 5L), result.getSuccessPkIds());
        assertEquals(5, result.getBillCount());
        assertEquals("u1", result.getSponsor());
        assertEquals("mustinput", result.getValidateResult().getValidateErrors().get(0).getValidatorKey());
        // Expected order: the peer's Info entry with key "", then the own error on 2, then the
        // validation warning on 12.
        assertEquals(Arrays.asList("", 2L, 12L), pks(result));

        OperationResult sub = result(3L, 5L, 7L);
        sub.setMessage("sub done");
        // The sub-result keeps keys present in both, {1, 3, 12, 5} and {3, 5, 7} giving {3, 5},
        // and its message replaces the result's; sorting is needed because the order is not
        // asserted.
        result.mergeSubOpResult(sub);
        assertEquals(List.of(3L, 5L), result.getSuccessPkIds().stream().sorted().collect(Collectors.toList()));
        assertEquals("sub done", result.getMessage());
    }

    @Test
    void onlyInfoErrorsAndPassingValidatorsLeaveTheResultSuccessful() {
        OperationResult result = result(1L);
        result.addErrorInfo(new OperateErrorInfo("i1", ErrorLevel.Info, 9L));
        assertTrue(result.isSuccess());
        // Warning and FatalError each make the result fail, unlike Info.
        for (ErrorLevel level : new ErrorLevel[] { ErrorLevel.Warning, ErrorLevel.FatalError }) {
            OperationResult failed = result(1L);
            failed.addErrorInfo(new OperateErrorInfo("x", level, 9L));
            assertFalse(failed.isSuccess(), level.name());
        }
        // A failing validator makes the result fail even though key 1 is still among the
        // successes.
        ValidateResult validate = new ValidateResult();
        validate.addErrorInfo(new OperateErrorInfo("v1", ErrorLevel.Error, 1L));
        result.getValidateResult().addValidateError("v", validate);
        assertFalse(result.isSuccess());
        result = result(1L);
        result.setSuccess(false);
        assertFalse(result.isSuccess());
    }

    @Test
    void printsAsJson() {
        OperationResult result = result(1L);
        result.addErrorInfo(new OperateErrorInfo("e1", ErrorLevel.Error, 1L));
        result.setCustomData(Map.of("k", "v"));
        // toString gives JSON, so the test parses it back into a map.
        Map<String, Object> json = SerializationUtils.fromJsonString(result.toString(), Map.class);
        assertEquals(false, json.get("success"));
        assertEquals(Map.of("k", "v"), json.get("customData"));
        assertEquals("Error", ((Map<?, ?>) ((List<?>) json.get("allErrorInfo")).get(0)).get("errorLevel"));
    }
}
