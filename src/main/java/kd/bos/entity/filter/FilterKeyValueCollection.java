/*
 * The keys of one filter sent by a list control, in order.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterKeyValueCollection {

    private List<FilterKeyValue> filterKeyValues = new ArrayList<>();

    public List<FilterKeyValue> getFilterKeyValues() {
        return filterKeyValues;
    }

    public void setFilterKeyValues(List<FilterKeyValue> filterKeyValues) {
        this.filterKeyValues = filterKeyValues;
    }
}
