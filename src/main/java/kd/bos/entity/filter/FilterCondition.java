/*
 * A filter condition as configured in metadata (for example a base data field's F7 filter) or
 * built by EntryQueryParam: simple rows in order, and whether the condition also applies to lists.
 */
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    private boolean forList;

    @CollectionPropertyAttribute(collectionItemPropertyType = SimpleFilterRow.class)
    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void addFilterRow(SimpleFilterRow row) {
        filterRow.add(row);
    }

    @SimplePropertyAttribute
    public boolean isForList() {
        return forList;
    }

    public void setForList(boolean forList) {
        this.forList = forList;
    }
}
