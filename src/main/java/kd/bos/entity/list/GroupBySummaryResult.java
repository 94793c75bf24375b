/*
 * Summary result for one field within a group, which may carry an AmountGroupInfo for a single
 * currency; when it does, the client map holds that currency's abbreviation and value in place of
 * the formatted number.
 */
package kd.bos.entity.list;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.entity.datamodel.NumberPrecision;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * summary totals result for group summary data
 */
@ScriptDeprecated
@SdkPublic
public class GroupBySummaryResult extends TimeoutSummaryResult {

    /**
     * field statistic result for multi-currency,
     * includes the currency id, abbreviation and the summary value
     */
    private AmountGroupInfo amountGroupInfo;

    public AmountGroupInfo getAmountGroupInfo() {
        return amountGroupInfo;
    }

    public GroupBySummaryResult() {
        super();
    }

    public GroupBySummaryResult(String fieldName, BigDecimal result, int summary) {
        super(fieldName, result, summary);
    }

    public GroupBySummaryResult(String fieldName, NumberPrecision numberPrecision, int summary, AmountGroupInfo amountGroupInfo) {
        // A null precision passes a null result to the parent, which still builds a
        // NumberPrecision from it; a non-null one then replaces that object, so its own precision
        // and sign settings are kept.
        super(fieldName, numberPrecision != null ? numberPrecision.getResult() : null, summary);
        if (numberPrecision != null) {
            this.numberPrecision = numberPrecision;
        }
        this.amountGroupInfo = amountGroupInfo;
    }

    @Override
    public Map<String, Object> createSummaryResultMap() {
        Map<String, Object> summaryResultMap = super.createSummaryResultMap();
        // The parent map already holds this field and put overwrites it: currency data takes
        // priority, and otherwise an empty string replaces the "<loading/>" or "<timeout/>" tag
        // while an async state is set.
        if (amountGroupInfo != null) {
            summaryResultMap.put(getFieldName(), amountGroupInfo.createClientMap());
        } else if (getAsyncSummaryEnum() != null) {
            summaryResultMap.put(getFieldName(), "");
        }
        return summaryResultMap;
    }
}
