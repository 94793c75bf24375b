/*
 * Builds and caches catalogues of formula functions and their groups. The sources are classpath
 * XML resources, a business-cloud loader, localized metadata rows in the database and an extension
 * loader. Static caches hold the common set, the bill set and the merged bill set. All public
 * readers are synchronized and return a new container whose lists point to the cached group and
 * function objects. Each catalogue records which languages its LocaleString names and descriptions
 * already hold, and a missing language is merged in by id when that Lang is first requested.
 */
package kd.bos.entity.function;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.OpDefinitionSource;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.utils.LocaleBuildUtils;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Acts both as the root entity that the serializer binds, through its two collection getters, and
 * as the static entry point; instances are mutable and their own methods are not synchronized.
 */
@ScriptDeprecated
@SdkPublic
public class FunctionTypes {

    private static final Log log = LogFactory.getLog(FunctionTypes.class);

    /**
     * Public id constant; initAllBillFunctionTypes filters its database query by the same literal.
     */
    public final static String FUNCTION_TYPES_ID = "269QKQ0MGDHP";

    /**
     * Resolved with Class.getResource, so the leading slash makes it a path from the classpath
     * root; a missing resource yields an empty catalogue rather than an error.
     */
    public final static String FuncFile_BOS_Common = "/BOS_CommonFunctionTypes.xml";
    public final static String FuncFile_BOS_Bill = "/BOS_BillFunctionTypes.xml";

    // 系统自带的通用方法，内部持有缓存
    private static FunctionTypes sysCommonFunctionTypes = null;

    // 系统自带的单据方法，内部持有缓存
    private static FunctionTypes sysBillFunctionTypes = null;

    // 全部单据方法（系统 + 业务云提供的方法），内部持有缓存
    private static FunctionTypes allBillFunctionTypes = null;

    /**
     * Keys of the form accountId_lang, from getLoadedCacheKey, for which get() has already merged
     * the current language into allBillFunctionTypes; emptied by clearCache.
     */
    private static Set<String> loadedAccounts = new HashSet<>(20);

    /**
     * Entity types given to every DcxmlSerializer in this class so that root, group and function
     * elements can be bound; filled once in the static block before any load.
     */
    private static List<IDataEntityType> dts = new ArrayList<IDataEntityType>();

    static {
        dts.add(OrmUtils.getDataEntityType(FunctionTypes.class));
        dts.add(OrmUtils.getDataEntityType(FunctionGroup.class));
        dts.add(OrmUtils.getDataEntityType(FunctionType.class));
    }

    /**
     * Both lists are returned directly by the getters, so callers and the serializer add to them
     * in place.
     */
    private List<FunctionGroup> functionGroups = new ArrayList<FunctionGroup>();
    private List<FunctionType> functionTypesList = new ArrayList<FunctionType>();

    /**
     * Language strings whose texts are present in names and descriptions; isLoaded consults it so
     * the same language is not parsed twice.
     */
    private List<String> loadedLangs = new ArrayList<String>(3);

    /**
     * Returns the cached common catalogue and merges the current language into it when missing.
     * With enableCache false, or on first use, it reloads the zh_CN resource and replaces the
     * static field, and objects returned earlier are not updated. Source type and app are stamped
     * only on a fresh load.
     */
    private static synchronized FunctionTypes getBosCommonFunctionTypes(boolean enableCache) {
        Lang lang = Lang.get();

        // 复用缓存，并附加当前语言
        if (enableCache && null != sysCommonFunctionTypes) {
            if (sysCommonFunctionTypes.isLoaded(lang)) {
                return sysCommonFunctionTypes;
            }
            // Only the current language is read and merged by id, and the instance is then marked
            // loaded for it, so later calls take the early return.
            fillLocale(FuncFile_BOS_Common, sysCommonFunctionTypes, lang);
            return sysCommonFunctionTypes;
        }

        // 初始化静态数据，默认按 zh_CN 加载
        sysCommonFunctionTypes = loadDefaultFunctionTypes(FuncFile_BOS_Common);

        // 默认只加载简体，多语场景下再读取一次当前语言的资源
        if (!sysCommonFunctionTypes.isLoaded(lang)) {
            // Skipped when the current Lang is zh_CN, because loadDefaultFunctionTypes has already
            // marked zh_CN loaded.
            fillLocale(FuncFile_BOS_Common, sysCommonFunctionTypes, Lang.get());
        }

        // 源头为资源
        for (FunctionType bosFunc : sysCommonFunctionTypes.getFunctionTypes()) {
            // Every function parsed from the resource is tagged as XML-sourced and owned by bos.
            bosFunc.setSrcType(OpDefinitionSource.XML);
            bosFunc.setSrcApp("bos");
        }

        return sysCommonFunctionTypes;
    }

    /**
     * Same cache-or-reload logic as getBosCommonFunctionTypes, applied to the bill resource and
     * its own static field.
     */
    private static synchronized FunctionTypes getBosBillFunctionTypes(boolean enableCache) {
        Lang lang = Lang.get();

        // 复用缓存，并附加当前语言
        if (enableCache && null != sysBillFunctionTypes) {
            if (sysBillFunctionTypes.isLoaded(lang)) {
                return sysBillFunctionTypes;
            }
            fillLocale(FuncFile_BOS_Bill, sysBillFunctionTypes, lang);
            return sysBillFunctionTypes;
        }

        // 初始化静态数据，默认按 zh_CN 加载
        sysBillFunctionTypes = loadDefaultFunctionTypes(FuncFile_BOS_Bill);

        // 默认只加载简体，多语场景下再读取一次当前语言的资源
        if (!sysBillFunctionTypes.isLoaded(lang)) {
            fillLocale(FuncFile_BOS_Bill, sysBillFunctionTypes, Lang.get());
        }

        // 源头为资源
        for (FunctionType bosFunc : sysBillFunctionTypes.getFunctionTypes()) {
            bosFunc.setSrcType(OpDefinitionSource.XML);
            bosFunc.setSrcApp("bos");
        }

        return sysBillFunctionTypes;
    }

    /**
     * Reads the default language's value and puts it under every Lang key, so an untranslated
     * entry shows default text. For example, with the default value "Sum", every language key then
     * maps to "Sum", including keys that already had text.
     */
    private static void fillWithDefault(LocaleString localeStr) {
        if (null == localeStr) return;
        String defaultLocale = Lang.defaultLang().toString();
        String defaultValue = localeStr.getItem(defaultLocale);
        Lang[] supportLanguages = Lang.values();
        for (Lang lang : supportLanguages) {
            localeStr.put(lang.toString(), defaultValue);
        }
    }

    /**
     * Parses a caller-supplied function XML at most twice. The first pass uses the default
     * language and copies every name and description to all languages. When the current Lang
     * differs, a second pass replaces locale variables for the current language, and its non-blank
     * texts overwrite the copied defaults by id.
     */
    private static FunctionTypes loadFunctionTypesBy(URL url) {
        if (null == url) return new FunctionTypes();

        DcxmlSerializer ser = new DcxmlSerializer(dts);
        String defaultLocale = Lang.defaultLang().toString();
        ser.getBinder().setLCId(defaultLocale);
        Document doc;
        try {
            doc = LocaleBuildUtils.getSaxReader().read(url);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }

        // url.getFile() is passed to replaceLocaleVars as the resource name, and an empty string
        // is used when it is null.
        String fileName = url.getFile() == null ? "" : url.getFile();
        LocaleBuildUtils.replaceLocaleVars(fileName, doc, defaultLocale);
        FunctionTypes functionTypes = ser.deserialize(doc, null);
        // Marked for the default language only; fillWithDefault fills the other keys but does not
        // mark them loaded, so the check below still runs the overlay pass.
        functionTypes.setLoaded(Lang.defaultLang());

        for (FunctionGroup functionGroup : functionTypes.getFunctionGroups()) {
            fillWithDefault(functionGroup.getName());
        }
        for (FunctionType functionType : functionTypes.getFunctionTypes()) {
            fillWithDefault(functionType.getName());
            fillWithDefault(functionType.getDesc());
        }
        if (!functionTypes.isLoaded(Lang.get())) {
            try {
                doc = LocaleBuildUtils.getSaxReader().read(url);
                LocaleBuildUtils.replaceLocaleVars(fileName, doc, Lang.get().toString());
                ser.getBinder().setLCId(Lang.get().toString());
                FunctionTypes localeFunctionTypes = ser.deserialize(doc, null);
                // 用新解析出来的LocaleString覆盖默认的
                mergeLocale(functionTypes, localeFunctionTypes, Lang.get());
            } catch (Exception e) {
                // A failure in the second pass is only logged, leaving the default-language texts
                // in place for the current language.
                log.error(e);
            }

        }
        return functionTypes;
    }

    /**
     * Resource loading always starts from zh_CN, independent of Lang.defaultLang().
     */
    private static FunctionTypes loadDefaultFunctionTypes(String fileName) {
        return loadLocaleFunctionTypes(fileName, Lang.zh_CN);
    }

    private static FunctionTypes loadLocaleFunctionTypes(String fileName, Lang lang) {
        URL url = FunctionTypes.class.getResource(fileName);
        if (url == null) {
            return new FunctionTypes();
        }
        return loadLocaleFunctionTypes(fileName, url, lang);
    }

    /**
     * Reads the XML, substitutes locale variables for the requested language and binds
     * LocaleString values under that language id. The result carries one language's texts and is
     * marked loaded for it. A parse error becomes an unchecked RuntimeException.
     */
    private static FunctionTypes loadLocaleFunctionTypes(String fileName, URL url, Lang lang) {
        if (url == null)
            return new FunctionTypes();

        String langStr = lang.toString();

        Document doc;
        try {
            doc = LocaleBuildUtils.getSaxReader().read(url);
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
        LocaleBuildUtils.replaceLocaleVars(fileName, doc, langStr);
        DcxmlSerializer ser = new DcxmlSerializer(dts);
        ser.getBinder().setLCId(langStr);
        FunctionTypes functionTypes = ser.deserialize(doc, null);
        functionTypes.setLoaded(lang);
        return functionTypes;
    }

    /**
     * No-op when the target is null or already holds the language; otherwise reparses the whole
     * resource for that language only to take its texts.
     */
    private static void fillLocale(String fileName, FunctionTypes functionTypes, Lang lang) {
        if (functionTypes == null || functionTypes.isLoaded(lang)) {
            return;
        }

        FunctionTypes locale = loadLocaleFunctionTypes(fileName, lang);
        mergeLocale(functionTypes, locale, lang);
    }

    /**
     * Copies one language's texts from locale into main, matching groups and functions by id.
     * Entries found only in locale are ignored, and blank or missing texts keep main's current
     * value. main is marked loaded even when nothing matched, so the merge is not retried.
     * Duplicate ids in main resolve to the last one put in the map.
     */
    private static void mergeLocale(FunctionTypes main, FunctionTypes locale, Lang lang) {
        if (main == null || main.isLoaded(lang)) {
            return;
        }

        Map<String, FunctionGroup> groupMap = new HashMap<>(main.getFunctionGroups().size());
        Map<String, FunctionType> functionTypeMap = new HashMap<>(main.getFunctionTypes().size());
        for (FunctionGroup group : main.getFunctionGroups()) {
            groupMap.put(group.getId(), group);
        }

        for (FunctionType type : main.getFunctionTypes()) {
            functionTypeMap.put(type.getId(), type);
        }

        for (FunctionGroup group : locale.getFunctionGroups()) {
            String localeV = group.getName() == null ? null : group.getName().getItem(lang.toString());
            if (groupMap.get(group.getId()) != null && group.getName() != null
                    && StringUtils.isNotBlank(localeV)) {
                groupMap.get(group.getId()).getName().setItem(lang.toString(), localeV);
            }
        }

        for (FunctionType type : locale.getFunctionTypes()) {
            String localeName = type.getName() == null ? null : type.getName().getItem(lang.toString());
            String localeDesc = type.getDesc() == null ? null : type.getDesc().getItem(lang.toString());
            if (functionTypeMap.get(type.getId()) != null && type.getName() != null
                    && StringUtils.isNotBlank(localeName)) {
                functionTypeMap.get(type.getId()).getName().setItem(lang.toString(), localeName);
            }
            if (functionTypeMap.get(type.getId()) != null && type.getDesc() != null
                    && StringUtils.isNotBlank(localeDesc)) {
                functionTypeMap.get(type.getId()).getDesc().setItem(lang.toString(), localeDesc);
            }
        }

        main.setLoaded(lang);
    }

    /**
     * Resets every cache together, the extension loader's included, so the common, bill and merged
     * catalogues are rebuilt in step on the next access.
     */
    public synchronized static void clearCache() {
        allBillFunctionTypes = null;
        loadedAccounts.clear();
        sysCommonFunctionTypes = null;
        sysBillFunctionTypes = null;
        ExtFuncTypesLoader.clearCache();
    }

    /**
     * Builds the merged bill catalogue once with initAllBillFunctionTypes and, per account and
     * language, adds missing translations. It then copies the lists into a new container and
     * appends the extension functions. The container is new on each call, but its group and
     * function objects are shared with the cache, so changing them changes what later callers see.
     */
    public synchronized static FunctionTypes get() {
        FunctionTypes source;
        if (allBillFunctionTypes != null) {
            // 非简体且当前语言未加载时，按账套+语言合并一次多语资源
            if (Lang.get() == Lang.zh_CN || allBillFunctionTypes.isLoaded(Lang.get())) {
                source = allBillFunctionTypes;
            } else if (loadedAccounts.contains(getLoadedCacheKey())) {
                source = allBillFunctionTypes;
            } else {
                // Rebuilds a full catalogue for the current language and copies its texts into the
                // cached one by id; the key is recorded afterwards whether or not anything was
                // copied.
                mergeLocale(allBillFunctionTypes, Lang.get());
                loadedAccounts.add(getLoadedCacheKey());
                source = allBillFunctionTypes;
            }

        } else {
            allBillFunctionTypes = initAllBillFunctionTypes();
            loadedAccounts.add(getLoadedCacheKey());
            source = allBillFunctionTypes;
        }
        // Extension functions are fetched on every call and are never stored in
        // allBillFunctionTypes.
        FunctionTypes functionTypes = new FunctionTypes();
        functionTypes.getFunctionGroups().addAll(source.getFunctionGroups());
        functionTypes.getFunctionTypes().addAll(source.getFunctionTypes());

        // 扩展方法
        FunctionTypes extBillFuncTypes = ExtFuncTypesLoader.loadExtBillFuncTypes();
        functionTypes.getFunctionGroups().addAll(extBillFuncTypes.getFunctionGroups());
        functionTypes.getFunctionTypes().addAll(extBillFuncTypes.getFunctionTypes());

        return functionTypes;

    }

    /**
     * Returns at once for an empty target. Otherwise it builds a new catalogue through
     * initAllBillFunctionTypes, which also queries the metadata table, and leaves main untouched
     * unless that catalogue is marked loaded for lang. Groups take a non-blank name. Functions
     * first get a LocaleString made from their id when name or description is null, then take a
     * non-blank name and description. Ids not in main are skipped.
     */
    private static void mergeLocale(FunctionTypes main, Lang lang) {
        if (main.getFunctionTypes().isEmpty()) return;
        String langStr = lang.toString();
        FunctionTypes localeObj = initAllBillFunctionTypes();
        if (!localeObj.isLoaded(lang)) return;
        Map<String, FunctionType> mainTypes = new HashMap<>(10);
        Map<String, FunctionGroup> mainGroups = new HashMap<>(10);

        for (FunctionType type : main.getFunctionTypes()) {
            mainTypes.put(type.getId(), type);
        }
        for (FunctionGroup group : main.getFunctionGroups()) {
            mainGroups.put(group.getId(), group);
        }
        for (FunctionGroup localeGrp : localeObj.getFunctionGroups()) {
            if (localeGrp.getName() == null
                    || StringUtils.isBlank(localeGrp.getName().getItem(langStr))) {
                continue;
            }
            String groupId = localeGrp.getId();
            FunctionGroup mainGrp = mainGroups.get(groupId);
            if (mainGrp == null) {
                continue;
            }
            if (mainGrp.getName() == null) {
                mainGrp.setName(new LocaleString(groupId));
            }
            mainGrp.getName().setItem(langStr, localeGrp.getName().getItem(langStr));

        }

        for (FunctionType localeType : localeObj.getFunctionTypes()) {
            String typeId = localeType.getId();
            FunctionType mainType = mainTypes.get(typeId);
            if (mainType == null) {
                continue;
            }
            if (mainType.getName() == null) {
                mainType.setName(new LocaleString(typeId));
            }
            if (mainType.getDesc() == null) {
                mainType.setDesc(new LocaleString(typeId));
            }
            if (localeType.getName() != null
                    && StringUtils.isNotBlank(localeType.getName().getItem(langStr))) {
                mainType.getName().setItem(langStr, localeType.getName().getItem(langStr));
            }
            if (localeType.getDesc() != null
                    && StringUtils.isNotBlank(localeType.getDesc().getItem(langStr))) {
                mainType.getDesc().setItem(langStr, localeType.getDesc().getItem(langStr));
            }

        }
    }


    /**
     * Joins account and language, e.g. account "100" with language string L gives "100_L"; without
     * a RequestContext the account part is empty, giving "_L".
     */
    private static String getLoadedCacheKey() {
        RequestContext rc = RequestContext.get();
        String accountId = rc == null ? "" : rc.getAccountId();
        String lang = Lang.get().toString();
        return accountId + "_" + lang;
    }

    /**
     * Joins the common, bill and business-cloud catalogues in that order, then overlays
     * translations stored in the metadata table for the current language only. zh_CN is always
     * marked loaded. The current language is marked only when the first function's name differs
     * between zh_CN and that language, so an identical first name counts as untranslated.
     */
    private static FunctionTypes initAllBillFunctionTypes() {
        FunctionTypes functionTypes = new FunctionTypes();

        FunctionTypes sysCommonFunctionTypes = getBosCommonFunctionTypes(true);
        functionTypes.getFunctionGroups().addAll(sysCommonFunctionTypes.getFunctionGroups());
        functionTypes.getFunctionTypes().addAll(sysCommonFunctionTypes.getFunctionTypes());

        FunctionTypes sysBillFunctionTypes = getBosBillFunctionTypes(true);
        functionTypes.getFunctionGroups().addAll(sysBillFunctionTypes.getFunctionGroups());
        functionTypes.getFunctionTypes().addAll(sysBillFunctionTypes.getFunctionTypes());

        // 业务云提供的单据方法
        FunctionTypes bizBillFuncTypes = BillFuncTypesLoader.loadBizCloudFuncTypes();
        functionTypes.getFunctionGroups().addAll(bizBillFuncTypes.getFunctionGroups());
        functionTypes.getFunctionTypes().addAll(bizBillFuncTypes.getFunctionTypes());

        // Rows for all locales are fetched, and the callback keeps only those whose flocaleid
        // equals the current Lang string.
        String sql = "select flocaleid,fdata from t_meta_formdesign_l where fid = '269QKQ0MGDHP'";
        List<Map<String, String>> xmlList = new ArrayList<>();
        DB.query(DBRoute.meta, sql, rs -> {
            while (rs.next()) {
                String localeId = rs.getString("flocaleid");
                if (StringUtils.equals(Lang.get().toString(), localeId)) {
                    Map<String, String> xmlEntry = new HashMap<>();
                    xmlEntry.put("lcid", rs.getString("flocaleid"));
                    xmlEntry.put("xml", rs.getString("fdata"));
                    xmlList.add(xmlEntry);
                }
            }
            return xmlList;
        });
        if (xmlList.size() > 0) {
            DcxmlSerializer ser = new DcxmlSerializer(dts);
            // The replacement binder leaves alone any LocaleString property whose current-language
            // value already differs from its zh_CN value.
            ser.setBinder(new LocaleFunctionBinder(false, dts));
            for (Map<String, String> map : xmlList) {
                ser.getBinder().setLCId(map.get("lcid"));
                ser.deserializeFromString(map.get("xml"), functionTypes);
            }
        }
        functionTypes.setLoaded(Lang.zh_CN);
        if (Lang.zh_CN != Lang.get()) {
            if (!functionTypes.getFunctionTypes().isEmpty()) {
                // Only the first function is sampled; an empty list leaves only zh_CN marked.
                FunctionType first = functionTypes.getFunctionTypes().get(0);
                ILocaleString localeName = first.getName();
                if (localeName != null && !StringUtils.equals(
                        localeName.getItem(Lang.zh_CN.toString()),
                        localeName.getItem(Lang.get().toString()))) {
                    functionTypes.setLoaded(Lang.get());
                }
            }
        }
        return functionTypes;
    }

    /**
     * Binder for the database overlay. For group and function LocaleString properties, it skips
     * the XML value when the entity already holds non-null zh_CN and current-LCId texts that
     * differ from each other.
     */
    private static class LocaleFunctionBinder extends ListDcxmlBinder {

        private String zhLang = Lang.zh_CN.toString();

        public LocaleFunctionBinder(boolean ignoreCase, Iterable<IDataEntityType> dts) {
            super(ignoreCase, dts);
        }


        @Override
        public boolean readSimpleProperty(ISimpleProperty property, Element propElement,
                                          Object entity) {
            boolean ignore = false;
            // Other entities, such as the root, and properties that are not LocaleString always go
            // to the default reader.
            if (entity instanceof FunctionGroup || entity instanceof FunctionType) {
                if (property.getPropertyType() == LocaleString.class) {
                    Object localeString = property.getValue(entity);
                    if (localeString instanceof LocaleString) {
                        if (((LocaleString) localeString).getItem(zhLang) != null
                                && ((LocaleString) localeString).getItem(getLCId()) != null && !StringUtils
                                .equals(((LocaleString) localeString).getItem(zhLang),
                                        ((LocaleString) localeString).getItem(getLCId()))) {
                            ignore = true;
                        }
                    }
                }
            }
            if (ignore) {
                // Returns without calling the superclass reader, so the element's value is not
                // applied and the existing text stays.
                return true;
            }
            return super.readSimpleProperty(property, propElement, entity);
        }
    }

    /**
     * 读取资源文件里面的函数定义
     */
    public synchronized static FunctionTypes getFromXml() {
        // Builds a new container without the caches. Both resource catalogues are reparsed,
        // replacing the static caches as a side effect, and business-cloud functions come from the
        // loader's uncached path. Extension functions and database translations are not included.
        FunctionTypes functionTypes = new FunctionTypes();

        FunctionTypes sysCommonFunctionTypes = getBosCommonFunctionTypes(false);
        functionTypes.getFunctionGroups().addAll(sysCommonFunctionTypes.getFunctionGroups());
        functionTypes.getFunctionTypes().addAll(sysCommonFunctionTypes.getFunctionTypes());

        FunctionTypes sysBillFunctionTypes = getBosBillFunctionTypes(false);
        functionTypes.getFunctionGroups().addAll(sysBillFunctionTypes.getFunctionGroups());
        functionTypes.getFunctionTypes().addAll(sysBillFunctionTypes.getFunctionTypes());

        // 业务云提供的单据方法
        FunctionTypes bizBillFuncTypes = BillFuncTypesLoader.loadBizCloudFuncTypesNoCache();
        functionTypes.getFunctionGroups().addAll(bizBillFuncTypes.getFunctionGroups());
        functionTypes.getFunctionTypes().addAll(bizBillFuncTypes.getFunctionTypes());

        return functionTypes;
    }


    /**
     * 通用方法
     */
    public synchronized static FunctionTypes getCommonFuncs() {
        // Uses the cached common catalogue plus common-function extensions; bill functions and
        // database translations are not included.
        FunctionTypes functionTypes = new FunctionTypes();

        FunctionTypes sysCommonFunctionTypes = getBosCommonFunctionTypes(true);
        functionTypes.getFunctionGroups().addAll(sysCommonFunctionTypes.getFunctionGroups());
        functionTypes.getFunctionTypes().addAll(sysCommonFunctionTypes.getFunctionTypes());

        // 扩展方法
        FunctionTypes extCommonFuncTypes = ExtFuncTypesLoader.loadExtCommonFuncTypes();
        functionTypes.getFunctionGroups().addAll(extCommonFuncTypes.getFunctionGroups());
        functionTypes.getFunctionTypes().addAll(extCommonFuncTypes.getFunctionTypes());

        return functionTypes;
    }

    /**
     * Can start with the cached common catalogue, then appends functions parsed from xmlUrl by
     * loadFunctionTypesBy; a null url returns only the common part, with no language marked.
     */
    public synchronized static FunctionTypes get(URL xmlUrl, boolean needIncludeBosFunctions) {
        FunctionTypes functionTypes = new FunctionTypes();
        if (needIncludeBosFunctions) {
            FunctionTypes sysCommonFunctionTypes = getBosCommonFunctionTypes(true);
            functionTypes.getFunctionGroups().addAll(sysCommonFunctionTypes.getFunctionGroups());
            functionTypes.getFunctionTypes().addAll(sysCommonFunctionTypes.getFunctionTypes());
        }

        if (null == xmlUrl) return functionTypes;

        try {
            FunctionTypes customFunctionTypes = loadFunctionTypesBy(xmlUrl);
            functionTypes.getFunctionGroups().addAll(customFunctionTypes.getFunctionGroups());
            functionTypes.getFunctionTypes().addAll(customFunctionTypes.getFunctionTypes());
        } catch (Throwable exp) {
            // Any failure, including a RuntimeException from parsing, is rethrown as a KDException
            // whose message contains the url's file part.
            throw new KDException(exp, BosErrorCode.bOS, new Object[]{String.format(ResManager.loadKDString("读取并解析资源文件出错：%s", "FunctionTypes_1", "bos-entity-metadata", new Object[0]), xmlUrl.getFile())});
        }

        // Both languages are marked whatever the url supplied, since the custom part was already
        // filled for all languages from its default texts.
        functionTypes.setLoaded(Lang.zh_CN);
        functionTypes.setLoaded(Lang.get());

        return functionTypes;
    }

    /**
     * Deserializes a full XML document with no locale id set on the binder and no language marked,
     * so isLoaded is false for every non-null Lang.
     */
    public static FunctionTypes get(String xml) {
        DcxmlSerializer ser = new DcxmlSerializer(dts);
        FunctionTypes functionTypes = ser.deserializeFromString(xml, null);
        return functionTypes;
    }

    /**
     * Uses the same entity type list as get(String).
     */
    public static String serializeToXML(FunctionTypes functionTypes) {
        DcxmlSerializer ser = new DcxmlSerializer(dts);
        ser.setIgnoreTrimText(true);
        String xml = ser.serializeToString(functionTypes, null);
        return xml;
    }

    /**
     * The attribute names the element type the serializer binds for this list; the live list is
     * returned.
     */
    @CollectionPropertyAttribute(collectionItemPropertyType = FunctionGroup.class)
    public List<FunctionGroup> getFunctionGroups() {
        return this.functionGroups;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = FunctionType.class)
    public List<FunctionType> getFunctionTypes() {
        return this.functionTypesList;
    }

    /**
     * A null language counts as loaded, which makes fillLocale and the three-argument mergeLocale
     * return at once for it.
     */
    public boolean isLoaded(Lang lang) {
        if (lang == null) {
            return true;
        }
        return loadedLangs.contains(lang.toString());
    }

    /**
     * Each language string is stored at most once; null is ignored.
     */
    public void setLoaded(Lang lang) {
        if (lang == null || loadedLangs.contains(lang.toString())) {
            return;
        }
        loadedLangs.add(lang.toString());
    }
}
