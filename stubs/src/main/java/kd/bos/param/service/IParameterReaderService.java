/*
 * Stand-in for the platform's parameter service: reads system and custom parameters.
 */
package kd.bos.param.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.CustomParam;

public interface IParameterReaderService {
    Map<String, String> loadCustomParameterFromCache(CustomParam customParam);

    /** A form's bill parameters, one text property per parameter. */
    DynamicObject getBillParameter(String formId);
}
