/*
 * Takes a row's values as they are stored in it; ids are the stored values too. Values that name a
 * model field have no model to read here and are passed on unchanged.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DefaultFilterValueSetter implements IFilterValueSetter {

    @Override
    public List<Object> getFieldValue(SimpleFilterRow filterRow) {
        List<Object> values = new ArrayList<>();
        for (FilterValue filterValue : filterRow.getValue()) {
            values.add(filterValue.getValue());
        }
        return values;
    }

    @Override
    public List<Object> getBaseDataFieldIds(SimpleFilterRow filterRow) {
        return getFieldValue(filterRow);
    }
}
