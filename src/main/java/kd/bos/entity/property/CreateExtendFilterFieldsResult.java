/*
 * The filter fields a flex field builds for its dimensions, with the registrations of the
 * dimension properties their paths point at.
 */
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.filter.FilterField;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CreateExtendFilterFieldsResult {

    private final List<FilterField> filterFields;
    private final List<IRegisterPropertyListener> registerPropertyListeners;

    public CreateExtendFilterFieldsResult(List<FilterField> filterFields, List<IRegisterPropertyListener> registerPropertyListeners) {
        this.filterFields = filterFields;
        this.registerPropertyListeners = registerPropertyListeners;
    }

    public List<FilterField> getFilterFields() {
        return filterFields;
    }

    public List<IRegisterPropertyListener> getRegisterPropertyListeners() {
        return registerPropertyListeners;
    }
}
