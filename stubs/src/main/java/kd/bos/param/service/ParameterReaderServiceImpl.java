/*
 * Stand-in implementation of the platform's parameter service: a custom parameter is the JVM
 * system property of the same key; keys without one are left out of the answer.
 */
package kd.bos.param.service;

import java.util.HashMap;
import java.util.Map;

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
}
