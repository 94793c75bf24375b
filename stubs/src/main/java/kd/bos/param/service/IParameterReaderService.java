/*
 * Stand-in for the platform's parameter service: reads system, custom and bill parameters.
 */
package kd.bos.param.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.CustomParam;

public interface IParameterReaderService {
    Map<String, String> loadCustomParameterFromCache(CustomParam customParam);

    /** The parameters of a bill form, or null when it has none. */
    DynamicObject getBillParameter(String formId);
}
