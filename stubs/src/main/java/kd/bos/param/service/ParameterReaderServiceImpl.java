/*
 * Stand-in implementation of the platform's parameter service: a custom parameter is the JVM
 * system property of the same key; keys without one are left out of the answer. A bill parameter
 * of a form is the system property "<form id>.<parameter name>".
 */
package kd.bos.param.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.param.CustomParam;

public class ParameterReaderServiceImpl implements IParameterReaderService {
    @Override
    public Map<String, String> loadCustomParameterFromCache(CustomParam customParam) {
        Map<String, String> values = new HashMap<>();
        for (String key : customParam.getSearchKeySet()) {
            String value = System.getProperty(key);
            if (value != null) {
                values.put(key, value);
            }
        }
        return values;
    }

    @Override
    public DynamicObject getBillParameter(String formId) {
        DynamicObjectType type = new DynamicObjectType(formId);
        Map<String, String> values = new HashMap<>();
        String prefix = formId + ".";
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                String name = key.substring(prefix.length());
                type.registerSimpleProperty(new DynamicSimpleProperty(name, String.class, null));
                values.put(name, System.getProperty(key));
            }
        }
        DynamicObject parameter = new DynamicObject(type);
        values.forEach(parameter::set);
        return parameter;
    }
}
