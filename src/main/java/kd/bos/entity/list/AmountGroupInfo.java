/*
 * Holds one currency's summary for a multi-currency amount field: the currency id fixed at
 * construction, its abbreviation and the formatted summary value, all of which createClientMap
 * exposes to the client.
 */
package kd.bos.entity.list;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.ScriptDeprecated;

@ScriptDeprecated
public class AmountGroupInfo implements Serializable {

    /**
     * currency id
     */
    private Object currencyId;

    /**
     * currency abbreviation
     */
    private String abbreviation;

    /**
     * summary value
     */
    private String value;

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public Object getCurrencyId() {
        return currencyId;
    }

    public String getAbbreviation() {
        return abbreviation;
    }


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public AmountGroupInfo() {
    }

    public AmountGroupInfo(Object currencyId) {
        this.currencyId = currencyId;
    }

    @ScriptDeprecated
    public Map<String, Object> createClientMap() {
        // Keys "ab" and "val" carry the abbreviation and value, and nulls become empty strings, so
        // an instance with nothing set yields {ab: "", val: ""}.
        Map<String, Object> summaryResultMap = new HashMap<String, Object>();
        summaryResultMap.put("ab", this.abbreviation == null ? "" : this.abbreviation);
        summaryResultMap.put("val", this.value ==null ? "" : this.value);
        return summaryResultMap;
    }
}
