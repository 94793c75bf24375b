/*
 * Adds an async state, fixed at construction, to a summary result. While the state is set, the
 * client map shows its tag as a self-closing marker instead of the number.
 */
package kd.bos.entity.list;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class TimeoutSummaryResult extends SummaryResult {

    /**
     * async state of the summary result
     */
    private AsyncSummaryEnum asyncSummaryEnum;

    public AsyncSummaryEnum getAsyncSummaryEnum() {
        return asyncSummaryEnum;
    }

    public TimeoutSummaryResult() {
        super();
    }

    public TimeoutSummaryResult(String fieldName, BigDecimal result, int summary) {
        super(fieldName, result, summary);
    }

    public TimeoutSummaryResult(String fieldName, BigDecimal result, int summary, AsyncSummaryEnum asyncSummaryEnum) {
        super(fieldName, result, summary);
        this.asyncSummaryEnum = asyncSummaryEnum;
    }

    @Override
    public Map<String, Object> createSummaryResultMap() {
        // TIMEOUT gives {fieldName: "<timeout/>"}, while with no state the parent's formatted
        // value is used, so an instance built without a state behaves like SummaryResult.
        if (asyncSummaryEnum != null) {
            Map<String, Object> summaryResultMap = new HashMap<String, Object>();
            summaryResultMap.put(getFieldName(), String.format("<%s/>", asyncSummaryEnum.getTag()));
            return summaryResultMap;
        } else {
            return super.createSummaryResultMap();
        }
    }
}
