/*
 * Loads the bill functions that the business clouds ship: for each extension package other than
 * bos (whose functions FunctionTypes reads itself), the resource "/<NUMBER>_BillFunctionTypes.xml",
 * e.g. "/FI_BillFunctionTypes.xml", read as FunctionTypes.get(url, false) reads a catalogue. The
 * catalogues are joined in one; a package without the resource adds nothing, and one that fails to
 * parse is logged and skipped. The cached catalogue is kept for the life of the process.
 */
package kd.bos.entity.function;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kd.bos.consts.BOSExtPackage;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

class BillFuncTypesLoader {
    private static final Log log = LogFactory.getLog(BillFuncTypesLoader.class);

    private static FunctionTypes bizCloudFuncTypes;

    static synchronized FunctionTypes loadBizCloudFuncTypes() {
        if (bizCloudFuncTypes == null) {
            bizCloudFuncTypes = loadBizCloudFuncTypesNoCache();
        }
        return bizCloudFuncTypes;
    }

    static FunctionTypes loadBizCloudFuncTypesNoCache() {
        List<URL> urls = new ArrayList<>();
        for (String number : BOSExtPackage.getExtPackageNumbers()) {
            URL url = FunctionTypes.class.getResource("/" + number.toUpperCase() + "_BillFunctionTypes.xml");
            if (url != null && !"bos".equalsIgnoreCase(number)) {
                urls.add(url);
            }
        }
        return load(urls);
    }

    /**
     * Joins the catalogues of the given resources, skipping (and logging) one that fails to parse.
     */
    static FunctionTypes load(Iterable<URL> urls) {
        FunctionTypes functionTypes = new FunctionTypes();
        for (URL url : urls) {
            try {
                FunctionTypes loaded = FunctionTypes.get(url, false);
                functionTypes.getFunctionGroups().addAll(loaded.getFunctionGroups());
                functionTypes.getFunctionTypes().addAll(loaded.getFunctionTypes());
            } catch (RuntimeException e) {
                log.error(e);
            }
        }
        return functionTypes;
    }
}
