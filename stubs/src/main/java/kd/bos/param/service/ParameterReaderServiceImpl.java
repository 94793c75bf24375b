/*
 * Stand-in implementation of the platform's parameter service: a custom parameter is the JVM
 * system property of the same key; keys without one are left out of the answer. A bill parameter
 * "key" of form "f" is the text of the system property "f.key".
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
        String prefix = formId + ".";
        DynamicObjectType type = new DynamicObjectType(formId + "_param");
        Map<String, String> values = new HashMap<>();
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                String name = key.substring(prefix.length());
                type.addProperty(new DynamicSimpleProperty(name, String.class, null));
                values.put(name, System.getProperty(key));
            }
        }
        if (values.isEmpty()) {
            return null;
        }
        DynamicObject parameter = new DynamicObject(type);
        values.forEach(parameter::set);
        return parameter;
    }
}
