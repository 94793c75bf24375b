/*
 * One key of a filter sent by a list control (FieldName, Value, Id, Compare, ...) with its values.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterKeyValue {

    private String key;
    private List<Object> value = new ArrayList<>();

    public FilterKeyValue() {
    }

    public FilterKeyValue(String key, List<Object> value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<Object> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
