/*
 * Holds one summarized field: its name, an int operator code, and a NumberPrecision carrying the
 * running BigDecimal result and its formatting. Values are accumulated with addResult and sent to
 * the client by createSummaryResultMap as a field-name to formatted-string entry. Subclasses
 * override that map for async states and currency groups. The property annotations and the Jackson
 * serializers on getNumberPrecision define how the result is persisted and transmitted.
 */
package kd.bos.entity.list;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * Summarization functions definition
 *
 */
@SdkPublic
public class SummaryResult implements Serializable {


    private static final long serialVersionUID = 1L;
    /**
     * summary item field name.
     */
    String fieldName;
    /**
     * summarization operator
     */
    int summary;

    /**
     * Null after the no-argument constructor and must be set before addResult, toString or
     * toFmtString are called.
     */
    NumberPrecision numberPrecision;

    /**
     * get summarization operator
     *
     * @return summarization operator
     */
    @SimplePropertyAttribute
    public int getSummary() {
        return summary;
    }

    /**
     * set summarization operator
     */
    public void setSummary(int summary) {
        this.summary = summary;
    }

    /**
     * summarization field
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * set summarization field
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @ComplexPropertyAttribute
    @JsonSerialize(using = NumberPrecisionSerializer.class)
    @JsonDeserialize(using = NumberPrecisionDeserializer.class)
    public NumberPrecision getNumberPrecision() {
        return numberPrecision;
    }

    public void setNumberPrecision(NumberPrecision numberPrecision) {
        this.numberPrecision = numberPrecision;
    }

    public SummaryResult() {
    }

    public SummaryResult(String fieldName, BigDecimal result, int summary) {
        this.fieldName = fieldName;
        // Only the result is supplied here; the other formatting settings are whatever that
        // NumberPrecision constructor gives.
        this.numberPrecision = new NumberPrecision(result);
        this.summary = summary;
    }

    public void addResult(BigDecimal result) {
        // Adds to the current object, then swaps in a new NumberPrecision built from its
        // precision, sign, show-sign flag and total; for example, starting at 10, addResult(5)
        // leaves a new object holding 15.
        numberPrecision.addResult(result);
        numberPrecision = new NumberPrecision(numberPrecision.getPrecision(),
                numberPrecision.getSign(), numberPrecision.isShowSign(), numberPrecision.getResult());
    }


    @Override
    public String toString() {
        return numberPrecision.toString();
    }

    public String toFmtString() {
        return numberPrecision.getFmtString();
    }

    @ScriptDeprecated
    public Map<String, Object> createSummaryResultMap() {
        Map<String, Object> summaryResultMap = new HashMap<String, Object>();
        // A single entry keyed by field name with the formatted total, which subclasses overwrite
        // or replace for async and currency cases.
        summaryResultMap.put(getFieldName(), toFmtString());
        return summaryResultMap;
    }
}
