/*
 * Takes a row's values from a form's data model: a value marked as a field is replaced by the
 * model's current value of that field (a base data value by its primary key, a collection of base
 * data by all their keys), other values are used as they are.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ModelTypeFilterValueSetter implements IFilterValueSetter {

    private final IDataModel model;

    public ModelTypeFilterValueSetter(IDataModel model) {
        this.model = model;
    }

    @Override
    public List<Object> getFieldValue(SimpleFilterRow filterRow) {
        return getValues(filterRow);
    }

    @Override
    public List<Object> getBaseDataFieldIds(SimpleFilterRow filterRow) {
        return getValues(filterRow);
    }

    private List<Object> getValues(SimpleFilterRow filterRow) {
        List<Object> values = new ArrayList<>();
        for (FilterValue filterValue : filterRow.getValue()) {
            if (!filterValue.isField() || filterValue.getValue() == null) {
                values.add(filterValue.getValue());
                continue;
            }
            Object value = model.getValue(filterValue.getValue().toString());
            if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    values.add(toValue(item));
                }
            } else {
                values.add(toValue(value));
            }
        }
        return values;
    }

    private static Object toValue(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            // a row of a multi-select base data collection holds the base data in fbasedataid
            if (obj.getDataEntityType().getProperties().containsKey(FilterField.FBASEDATAID)) {
                obj = (DynamicObject) obj.get(FilterField.FBASEDATAID);
            }
            return obj == null ? null : obj.getPkValue();
        }
        return value;
    }
}
