/*
 * Loads the formula functions that extensions add: every classpath resource named
 * "ExtCommonFunctionTypes.xml" (common functions) or "ExtBillFunctionTypes.xml" (bill functions),
 * one per jar that carries it, joined in one catalogue each. Each catalogue is cached until
 * clearCache.
 */
package kd.bos.entity.function;

import java.io.IOException;
import java.util.Collections;

class ExtFuncTypesLoader {
    private static FunctionTypes extCommonFuncTypes;
    private static FunctionTypes extBillFuncTypes;

    static synchronized void clearCache() {
        extCommonFuncTypes = null;
        extBillFuncTypes = null;
    }

    static synchronized FunctionTypes loadExtCommonFuncTypes() {
        if (extCommonFuncTypes == null) {
            extCommonFuncTypes = load("ExtCommonFunctionTypes.xml");
        }
        return extCommonFuncTypes;
    }

    static synchronized FunctionTypes loadExtBillFuncTypes() {
        if (extBillFuncTypes == null) {
            extBillFuncTypes = load("ExtBillFunctionTypes.xml");
        }
        return extBillFuncTypes;
    }

    private static FunctionTypes load(String resource) {
        try {
            return BillFuncTypesLoader.load(Collections.list(FunctionTypes.class.getClassLoader().getResources(resource)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
