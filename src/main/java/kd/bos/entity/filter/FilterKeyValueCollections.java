/*
 * The filters sent by a list control, one collection of keys each.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterKeyValueCollections {

    private List<FilterKeyValueCollection> filterValueCollection = new ArrayList<>();

    public List<FilterKeyValueCollection> getFilterValueCollection() {
        return filterValueCollection;
    }

    public void setFilterValueCollection(List<FilterKeyValueCollection> filterValueCollection) {
        this.filterValueCollection = filterValueCollection;
    }
}
