/*
 * Resolves localized text for resource IDs shaped like "formClearId.rest" and keeps the caches
 * behind that lookup in step across the cluster. By default the lookup goes through
 * DBMetaResourceCacheManager and per-form resource paths. If the property
 * kd.bos.multi_lang_resource.db_cache_manager is set to anything other than "true", a second path
 * is used. That path fills static, per-account maps from the T_META_FORMDESIGN,
 * T_META_FORMDESIGN_L and T_META_ENTITYDESIGN_L tables and links FormResObject nodes to their
 * inheritance parents and extension children. Either way, a lookup asks the subclass file hook
 * getResourceString first, then the database text, then converts XML-format data on first use, and
 * finally walks related forms. The clear methods drop local cache entries and then send a cluster
 * notification through MetaResourceCacheClusterNotify.
 */
package kd.bos.entity.meta.resource;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.IMetadataResourceProvider;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.meta.resource.db.DBMetaResourceCacheManager;
import kd.bos.instance.Instance;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base provider whose protected hooks (getResourceString, clearFileResCache,
 * loadServiceUpdateTime, getResourceFileStream, getResourceFileMeta) return null, 0 or do nothing
 * here, so all file-based text comes from subclasses. The database side and all the static caches
 * live in this class and are shared by every instance in the JVM.
 */
class AbstractMetadataResourceProvider implements IMetadataResourceProvider, AutoCloseable, IDetector {
    /**
     * System property that caps how many entries a per-app, per-locale custom text map may hold
     * before missed keys go to the database instead. getCustomCacheLimitSize reads it with a
     * default of 5000000.
     */
    private static final String CUSTOM_LANG_CACHE_LIMIT = "kd.meta_lang.db_resources.cache_maxsize";

    private static final Log log = LogFactory.getLog(AbstractMetadataResourceProvider.class);

    /**
     * xml文件首次加载语言包,禁用这个开关，关闭首次加载功能
     */
    private static final String DISABLE_FIRST_LOAD_XML = "kd.meta_lang.db_resources.disable_load_xml";

    /**
     * Maps a cache key (cluster.account.app) to a map from localeId to custom texts. The texts are
     * keyed by ResourceKey, whose resourceId is appNumber + "." + resourceId.
     * loadResourceDataCache may wipe the whole map, for every account, when the custom-resource
     * timeout expires.
     */
    private static volatile Map<String, Map<String, Map<ResourceKey, String>>> acctIdCustomResourceMap = new ConcurrentHashMap<>();

    /**
     * Maps a cache key to the last seen sum of the language-package install time and
     * loadServiceUpdateTime. When that sum changes, checkFileResUpdate calls clearFileResCache for
     * the app.
     */
    private static Map<String, Long> fileResVersionMap = new ConcurrentHashMap<>();

    // 文件资源版本检查时间间隔 10*60*1000 前缓存记录
    private static final int FILE_RES_VERSION_CHECK_TIME = 10 * 60 * 1000;

    /**
     * Keyed by the bare appNumber, not by the account-qualified cache key, so all accounts share
     * one check timestamp per app.
     */
    private static Map<String, Long> fileResVersionCheckTimeMap = new ConcurrentHashMap<>();

    /**
     * Locks per appNumber or baseName, created on demand with computeIfAbsent. Each is released
     * with remove(key, lock), so an entry is dropped only while it still maps to the same lock
     * instance.
     */
    private final ConcurrentHashMap<String, Lock> locks = new ConcurrentHashMap<>();

    /**
     * Time of the last full wipe of acctIdCustomResourceMap. It starts at 0, so once the timeout
     * property is set the first loadResourceDataCache call finds the interval exceeded and wipes
     * the map.
     */
    private static volatile long timeStamp;

    /**
     * 全局单例化缓存，key=acctId(Instance.getClusterName()+"."+accountId),
     * value=formClearId到表单资源对象的映射
     */
    private static Map<String, Map<String, FormResObject>> acctIdFormResObjectMap2 = new ConcurrentHashMap<>();

    /**
     * Maps a cache key to a set of formClearIds. Whether the set exists at all is the "app already
     * loaded" marker checked by getFormResObject and handleFirstLoad. Its contents are only the
     * ids that getLangString recorded as having no resources, which clearDBResCache(baseName)
     * later removes from the account form map.
     */
    private static Map<String, Set<String>> acctIdAppFormIdMap = new ConcurrentHashMap<>();

    /**
     * Per-instance manager used only when enabledDBCacheManager() returns true. It supplies
     * resource paths and DB texts and is closed in close().
     */
    private final DBMetaResourceCacheManager dbMetaResourceCacheManager = new DBMetaResourceCacheManager();

    private static final String METADATA_LANG_XML_TO_JSON = "kd.bos.metadata.lang.LangXmlToJson";

    /**
     * Both reflective handles are filled together under INIT_LOCK by getServiceMethod. They stay
     * null until the first XML conversion is needed.
     */
    private static volatile Constructor<?> langXmlToJsonConstructor;

    private static volatile Method getLangXmlToJson;

    private static final Object INIT_LOCK = new Object();

    /**
     * Volatile, so the double-checked creation publishes it whole. It is built once with the
     * provider that called first and then handed to every later caller, whatever instance they use.
     */
    private static volatile ResourceBundleControl resourceBundleControl;

    /**
     * DB多语言仓库资源包控制器
     *
     * @return ResourceBundleControl
     */
    public ResourceBundleControl getResourceBundleControl() {
        // Double-checked creation under the class monitor, so concurrent first callers build only
        // one ResourceBundleControl.
        if (resourceBundleControl == null) {
            synchronized (AbstractMetadataResourceProvider.class) {
                if (resourceBundleControl == null) {
                    resourceBundleControl = new ResourceBundleControl(this);
                }
            }
        }
        return resourceBundleControl;
    }

    /**
     * 当LangXmlToJson类存在时，设置可访问性，否则抛出异常
     *
     * @return java.lang.reflect.Method
     */
    private Method getServiceMethod() {
        // Both handles are checked because getServiceConstructor relies on this method to set the
        // constructor as well.
        if (getLangXmlToJson == null || langXmlToJsonConstructor == null) {
            synchronized (INIT_LOCK) {

                if (getLangXmlToJson == null || langXmlToJsonConstructor == null) {
                    try {
                        // Loads the converter class by name at runtime and opens its no-arg
                        // constructor and its three-String readLangXmlToJson method.
                        // handleFirstLoad calls that method as (appNumber, formId, localeId).
                        Class<?> resourceService = Class.forName(METADATA_LANG_XML_TO_JSON);
                        Constructor<?> constructor = resourceService.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        Method method = resourceService.getDeclaredMethod("readLangXmlToJson", String.class, String.class,
                                String.class);
                        method.setAccessible(true);
                        // The constructor is stored before the method, and the fast-path check
                        // above tests both fields, so a reader never returns a method without its
                        // constructor.
                        langXmlToJsonConstructor = constructor;
                        getLangXmlToJson = method;
                    } catch (Exception e) {
                        log.error("kd.bos.metadata.lang.LangXmlToJson instance error.", e);
                        // On failure nothing is cached, so every later call tries the class lookup
                        // again and throws again until the class can be loaded.
                        throw new RuntimeException(
                                String.format("%s: %s error.", Instance.getAppName(), METADATA_LANG_XML_TO_JSON), e);
                    }
                }

            }
        }
        return getLangXmlToJson;
    }

    private Constructor<?> getServiceConstructor() {
        if (langXmlToJsonConstructor == null) {
            // getServiceMethod fills both fields, so calling it here is enough to get the
            // constructor.
            getServiceMethod();
        }
        return langXmlToJsonConstructor;

    }

    /**
     * Base value is 0. Subclasses may override it to report when their service was loaded.
     */
    public long getServiceLoadTime() {
        return 0;
    }

    /**
     * 根据资源包从资源文件获取多语言文本
     *
     * @param baseName   资源包名称
     * @param resourceId 资源包ID
     * @return 多语言文本
     */
    @Override
    public String getString(String baseName, String resourceId) {
        // Uses the locale of the current Lang context.
        return getString(baseName, resourceId, Lang.get().getLocale());
    }

    /**
     * 根据资源包从资源文件获取多语言文本
     *
     * @param baseName 资源包名称
     * @param resourceId 资源包ID
     * @param locale 语言
     * @return 多语言文本
     */
    @Override
    public String getString(String baseName, String resourceId, Locale locale) {
        try {
            // A null or empty id returns null without touching any cache or running the version
            // check.
            if (resourceId == null || resourceId.length() == 0) {
                return null;
            }
            // Runs before parsing so stale file caches for this app are dropped at most once per
            // ten-minute window, even for lookups that later fail.
            checkFileResUpdate(baseName, locale);

            // The form part is everything before the first dot. For example "f_1_x.fld.name" gives
            // formClearId "f_1_x".
            int end = resourceId.indexOf('.');
            if (end < 0) {
                log.error("getString() resourceId error. baseName:{},resourceId:{}", baseName, resourceId);
                return null;
            }
            String formClearId = resourceId.substring(0, resourceId.indexOf('.'));
            // substring never returns null here. The length check catches ids that start with a
            // dot, such as ".name".
            if (formClearId == null || formClearId.length() == 0) {
                log.error("getString() formClearId is null. baseName:{},resourceId:{}", baseName, resourceId);
                return null;
            }
            String value = getReplaceString(baseName, formClearId, resourceId, locale);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        } catch (Exception e) {
            log.error("getString error.", e);
        }
        return null;
    }

    /**
     * 清理语言资源缓存（包含ResourceBundle资源文件缓存和db多语言仓库缓存）
     *
     * @param baseName 基本名称
     * @param locale 语言
     */
    @Override
    public void clearResourceCache(String baseName, Locale locale) {
        // Clears the subclass file cache and the DB cache on this node, then notifies the other
        // nodes with the operation name, the arguments and the current RequestContext.
        clearFileResCache(baseName, locale);
        clearDBResCache(baseName, locale);
        MetaResourceCacheClusterNotify.notifySync("clearResourceCache", baseName, locale, RequestContext.get());
    }

    /**
     * 清理db多语言仓库缓存
     *
     * @param baseName 基本名称
     */
    @Override
    public void clearResDBCache(String baseName) {
        // Clears every locale of the app's DB cache before notifying the cluster.
        clearDBResCache(baseName);
        MetaResourceCacheClusterNotify.notifySync("clearResDBCacheV2", baseName, RequestContext.get());
    }

    /**
     * 清理db多语言仓库缓存
     *
     * @param baseName 基本名称
     * @param locale 语言
     */
    @Override
    public void clearResDBCache(String baseName, Locale locale) {
        // Same as the one-argument form, but limited to one locale.
        clearDBResCache(baseName, locale);
        MetaResourceCacheClusterNotify.notifySync("clearResDBCacheV3", baseName, locale, RequestContext.get());
    }

    /**
     * 清理语言包缓存
     *
     * @param baseName 基本名称
     * @param locale 语言
     */
    @Override
    public void clearResBundleCache(String baseName, Locale locale) {
        // Only the file side is cleared; DB caches stay untouched.
        clearFileResCache(baseName, locale);
        MetaResourceCacheClusterNotify.notifySync("clearResBundleCache", baseName, locale, RequestContext.get());
    }

    /**
     * Hook called by clearResourceCache, clearResBundleCache and checkFileResUpdate. The base does
     * nothing.
     */
    protected void clearFileResCache(String baseName, Locale locale) {
        // extended by subclass.
    }

    protected void clearBundleCache(String baseName, Locale locale) {
        // The JDK drops the bundles getBundle cached for this class's loader, not one alone; the
        // others come back from the control's cache unread, the cleared one from its file.
        ResourceBundle.clearCache(getClass().getClassLoader());
    }

    protected DBMetaResourceCacheManager getDBMetaResourceCacheManager() {
        return dbMetaResourceCacheManager;
    }

    /**
     * 清理db多语言仓库缓存
     *
     * @param baseName 基本名称
     */
    private void clearDBResCache(String baseName) {
        // Errors in either branch are logged and swallowed, so the cluster notification in the
        // caller still goes out.
        try {
            if (enabledDBCacheManager()) {
                // Manager path: for every form path known for the app, clears each enabled
                // language, then drops the app's resource paths and custom base-name entry.
                Collection<MetaResourcePath> metaResourcePaths = dbMetaResourceCacheManager.getAllResPathByApp(baseName);
                String[] langs = getLangs();
                for (MetaResourcePath metaResourcePath : metaResourcePaths) {
                    for (String lang : langs) {
                        dbMetaResourceCacheManager.clearFormResCache(metaResourcePath.getFormId(), lang);
                    }
                }
                dbMetaResourceCacheManager.clearResPath(baseName);
                dbMetaResourceCacheManager.clearCustomResBaseName(baseName);
            } else {
                // Other path: removes the formClearIds recorded under this app's set from the
                // account form map, then drops the app's whole custom-text map. The next lookup
                // reloads both from the database.
                String key = getCacheKey(baseName);
                Map<String, FormResObject> formResObjectMap = acctIdFormResObjectMap2.get(getAcctId());
                Set<String> formIds = acctIdAppFormIdMap.remove(key);
                if (formIds != null) {
                    for (String formId : formIds) {
                        formResObjectMap.remove(formId);
                    }
                }

                acctIdCustomResourceMap.remove(key);

                outDebugLog("clearDBResCache, base: {}, locale: {}", baseName);
            }
        } catch (Exception e) {
            log.error(String.format("clearDBResCache error. baseName=%s.", baseName), e);
        }
    }

    /**
     * 清理db多语言仓库缓存
     *
     * @param baseName 基本名称
     * @param locale 语言
     */
    private void clearDBResCache(String baseName, Locale locale) {
        // Manager path: clears only the given locale for each form path of the app, then the
        // app-level path and base-name entries, the same as the all-locale variant.
        if (enabledDBCacheManager()) {
            Collection<MetaResourcePath> metaResourcePaths = dbMetaResourceCacheManager.getAllResPathByApp(baseName);
            for (MetaResourcePath metaResourcePath : metaResourcePaths) {
                dbMetaResourceCacheManager.clearFormResCache(metaResourcePath.getFormId(), getLocaleId(locale));
            }
            dbMetaResourceCacheManager.clearResPath(baseName);
            dbMetaResourceCacheManager.clearCustomResBaseName(baseName);
            return;
        }

        // Other path: the per-baseName lock keeps two threads from rebuilding the same app at the
        // same moment.
        Lock lock = locks.computeIfAbsent(baseName, k -> new ReentrantLock());
        lock.lock();

        try {
            Map<String, Map<ResourceKey, String>> localResMap = acctIdCustomResourceMap.get(getCacheKey(baseName));
            // Only apps already cached are touched. loadResAndObjects re-queries the database and
            // re-registers FormResObjects in the account form map. The text map it returns
            // replaces the app's texts of the locale.
            if (localResMap != null) {
                localResMap.put(getLocaleId(locale), new ConcurrentHashMap<>(loadResAndObjects(baseName, getLocaleId(locale))));

                outDebugLog("loadResAndObjects, base: {}, locale: {}", baseName, getLocaleId(locale));
            }
        } catch (Exception e) {
            log.error(String.format("clearDBResCache error. baseName=%s, locale=%s.", baseName, locale), e);
        } finally {
            lock.unlock();
            // Conditional remove, so the map entry goes away only if no other thread has put a new
            // lock under the same key.
            locks.remove(baseName, lock);
        }
    }

    /**
     * 清理表单多语言缓存
     *
     * @param appNumber 应用编码
     * @param formId 表单ID
     */
    @Override
    public void clearFormCache(String appNumber, String formId) {
        // Languages come from the enabled-language list, with two-letter codes lowercased by
        // getLangs.
        String[] langs = getLangs();
        if (enabledDBCacheManager()) {
            for (String lang : langs) {
                // Manager path clears the form for each language plus the app's resource paths, so
                // paths are rebuilt on the next lookup.
                dbMetaResourceCacheManager.clearFormResCache(formId, lang);
            }
            dbMetaResourceCacheManager.clearResPath(appNumber);
        } else {
            for (String lang : langs) {
                // Other path reloads the single form for each language through loadResAndObject.
                // The FormResObjects it registers in the shared map are kept; its returned texts
                // go into the app's text map of the language.
                getCustomResMap(appNumber, lang).putAll(loadResAndObject(appNumber, formId, lang));
            }
        }

        outDebugLog("clearFormCache. appNumber:{}, formId:{}", appNumber, formId);
        MetaResourceCacheClusterNotify.notifySync("clearFormCache", appNumber, formId, RequestContext.get());
    }

    /**
     * Lookup chain for one resource id. It tries the form's own text, then, for each ancestor from
     * nearest to farthest, the ancestor's extension forms and then the ancestor itself.
     */
    private String getReplaceString(String baseName, String formClearId, String resourceId, Locale locale) {
        if (enabledDBCacheManager()) {
            return getLangV2(baseName, formClearId, resourceId, locale);
        }
        // Direct hit on the requested form. A null or empty result moves on to related forms.
        String value = getLangString(baseName, formClearId, resourceId, locale);
        if (StringUtils.isNotEmpty(value)) {
            return value;
        }

        // 如果加载表单语言包的自定义多语言资源为空，则尝试加载继承
        String localeId = getLocaleId(locale);
        FormResObject formResObject = getFormResObject(baseName, formClearId, localeId);

        // 如果没有自定义的多语言表单，返回null
        if (formResObject == null || formResObject == FormResObject.EMPTY) {
            return null;
        }

        // inheritSorted runs from farthest to nearest ancestor, so walking the list from its end
        // tries the nearest parent first.
        List<FormResObject> resInheritIds = formResObject.getInheritSorted();
        for (int i = resInheritIds.size() - 1; i >= 0; i--) {
            FormResObject parentFormResObject = resInheritIds.get(i);
            if (parentFormResObject == null) {
                continue;
            }

            List<FormResObject> extendObjects = parentFormResObject.getExtendFormResObjects();
            for (FormResObject ext : extendObjects) {
                // Skips placeholders and the requested form itself, which would otherwise just
                // repeat the direct lookup.
                if ((ext == FormResObject.EMPTY) || (ext == formResObject)) {
                    continue;
                }
                // Swaps the form prefix. resourceId "child.fld.name" with ext.formClearId "base"
                // gives "base.fld.name". String.replace swaps every occurrence, not only the
                // leading one.
                String resId = resourceId.replace(formClearId, ext.formClearId);
                value = getLangString(ext.getAppNumber(), ext.formClearId, resId, locale);
                if (StringUtils.isNotEmpty(value)) {
                    return value;
                }
            }

            // An ancestor without a clear id or app number ends the whole search with null instead
            // of moving on to the next ancestor.
            boolean flag = checkParentFormResObject(baseName, resourceId, parentFormResObject);
            if (!flag) {
                return null;
            }

            String resId = resourceId.replace(formClearId, parentFormResObject.formClearId);
            value = getLangString(parentFormResObject.getAppNumber(), parentFormResObject.formClearId, resId, locale);
            if (StringUtils.isNotEmpty(value)) {
                return value;
            }
        }
        // May be null or an empty string when nothing matched. getString passes that result on.
        return value;
    }

    private boolean enabledDBCacheManager() {
        // Defaults to "true", so the manager path is active unless the property is set to another
        // value. Only the exact string "true" enables it.
        return "true".equals(System.getProperty("kd.bos.multi_lang_resource.db_cache_manager", "true"));
    }

    /**
     * Manager-path lookup. It tries the form itself, then each (app, formClearId) pair in the
     * form's resource path list, in list order.
     */
    private String getLangV2(String baseName, String formClearId, String resourceId, Locale locale) {
        String value = getLangString2(baseName, formClearId, resourceId, locale);
        if (StringUtils.isNotEmpty(value)) {
            return value;
        }
        MetaResourcePath metaLangPath = getMetaLangPath(baseName, formClearId);
        // With no resource path registered for the form there is nothing to walk, so the lookup
        // ends with null.
        if (metaLangPath == null) {
            return null;
        }
        for (Tuple<String, String> resPath : metaLangPath.getResPathList()) {
            if (resPath == null) {
                continue;
            }
            // Same prefix swap as the other path. item1 of the tuple is the app and item2 is the
            // clear id of the related form.
            String resId = resourceId.replace(formClearId, resPath.item2);
            value = getLangString2(resPath.item1, resPath.item2, resId, locale);
            if (StringUtils.isNotEmpty(value)) {
                return value;
            }
        }
        return value;
    }

    private String getLangString2(String baseName, String formClearId, String resourceId, Locale locale) {
        if (formClearId == null) {
            return null;
        }

        MetaResourcePath metaLangPath = getMetaLangPath(baseName, formClearId);
        if (metaLangPath == null) {
            // Logs the restored form id (see getRestoreId) so the message shows the id as stored
            // rather than its cache form.
            log.warn("Meta resource does not exist, app:" + baseName + ", form:" + getRestoreId(formClearId));
            return null;
        }

        String isv = metaLangPath.getIsv();
        // A blank ISV on the path falls back to a fixed default ISV value before the subclass file
        // lookup.
        if (StringUtils.isBlank(isv)) {
            isv = "kingdee";
        }
        String value = getResourceString(isv, baseName, resourceId, locale);
        if (value != null) return value;

        // DB text is looked up by the path's form id, not the clear id from the resource id.
        value = getCustomResourceString2(baseName, metaLangPath.getFormId(), resourceId, locale);
        return value;
    }

    private boolean isFirstLoad(String formId, String localeId) {
        // True when the manager holds nothing yet for this form and locale.
        return dbMetaResourceCacheManager.hasCache(formId, localeId) ? false : true;
    }

    private String getCustomResourceString2(String baseName, String formId, String resourceId, Locale locale) {
        String localeId = getLocaleId(locale);
        String value = dbMetaResourceCacheManager.getDBResource(baseName, formId, resourceId, localeId);
        if (value != null) {
            return value;
        }
        return null;
    }

    private MetaResourcePath getMetaLangPath(String baseName, String formClearId) {
        return dbMetaResourceCacheManager.getResPath(baseName, formClearId);
    }

    /**
     * Guards the prefix swap and app lookup in getReplaceString. A false result makes the caller
     * stop the ancestor walk.
     */
    private boolean checkParentFormResObject(String baseName, String resourceId, FormResObject parentFormResObject) {
        if (parentFormResObject.formClearId == null) {
            outDebugLog("checkParentFormResObject error, formClearId is null, baseName: {}, resourceId: {}", baseName,
                    resourceId);
            return false;
        }
        if (parentFormResObject.getAppNumber() == null) {
            outDebugLog("checkParentFormResObject error, appNumber is null, baseName: {}, resourceId: {}", baseName,
                    resourceId);
            return false;
        }
        return true;
    }

    /**
     * 获取表单运行时术语值，直接从缓存取
     *
     * @param baseName 应用编码
     * @param resourceId 资源ID
     * @param lang 语言
     * @return 术语值
     */
    public String getRuntimeTerminologyValue(String baseName, String resourceId, String lang) {
        // Same resource-id parsing and rejection rules as getString.
        if (resourceId == null || resourceId.length() == 0) {
            return null;
        }
        int end = resourceId.indexOf('.');
        if (end < 0) {
            log.error("getString() resourceId error. baseName:{},resourceId:{}", baseName, resourceId);
            return null;
        }
        String formClearId = resourceId.substring(0, resourceId.indexOf('.'));
        if (formClearId == null || formClearId.length() == 0) {
            log.error("getString() formClearId is null. baseName:{},resourceId:{}", baseName, resourceId);
            return null;
        }
        MetadataService service = ServiceFactory.getService(MetadataService.class);
        // Term values are only served on the manager path. The other path always returns null.
        if (enabledDBCacheManager()) {
            //这里即和单据运行时的locale无关
            MetaResourcePath metaLangPath = getMetaLangPath(baseName, formClearId);
            if (metaLangPath != null) {
                try {
                    //从缓存取术语值
                    String masterId = metaLangPath.getMasterId();
                    String formNumber = metaLangPath.getMasterFormNumber();
                    // The master form number is resolved once through MetadataService and stored
                    // on the cached path. An empty string is stored when nothing is found, so that
                    // case is not queried again either.
                    if (formNumber == null) {
                        formNumber = service.getFormNumberById(masterId);
                        if (formNumber == null) {
                            formNumber = "";
                        }
                        metaLangPath.setMasterFormNumber(formNumber);
                    }
                    // The service returns a map from language to term value for this form number
                    // and resource id. null means no entry.
                    Map<String, String> termValue = service.loadFormRuntimeTermValueFromCache(formNumber, resourceId);
                    if (termValue == null) {
                        return null;
                    }
                    return termValue.get(lang);
                } catch (Exception e) {
                    // Errors are logged and the method falls through to return null.
                    log.error("getRuntimeTerminologyValue.fail,resourceId=" + resourceId, e);
                }
            }
        }
        return null;
    }

    /**
     * Other-path lookup for one form. It finds or loads the form's FormResObject, then tries
     * subclass file text, cached DB text, and finally a one-time XML conversion.
     */
    private String getLangString(String baseName, String formClearId, String resourceId, Locale locale) {
        if (formClearId == null) {
            return null;
        }
        String localeId = getLocaleId(locale);
        // May load every form of the app if the app's form-id set does not exist yet.
        FormResObject formResObject = getFormResObject(baseName, formClearId, localeId);
        if (formResObject == null) {
            // Not in the shared map, so the single form is loaded with its original id restored
            // from the clear id.
            Map<ResourceKey, String> resourceMap = loadResAndObject(baseName, getRestoreId(formClearId), localeId);

            Map<ResourceKey, String> resourceCacheMap = getCustomResMap(baseName, localeId);
            // The new texts are merged only into an app/locale map that already exists and is
            // non-empty. Otherwise they are used for object registration only.
            if (resourceCacheMap != null && !resourceCacheMap.isEmpty()) {
                resourceCacheMap.putAll(resourceMap);
            } else {
                log.debug("getCustomResMap is empty,baseName:{} localeId: {}", baseName, locale);
            }
            // Loading the form may have registered its FormResObject, so the shared map is checked
            // again.
            formResObject = getFormResObject(baseName, formClearId, localeId);

            // Nothing found in the database: records the id in the app's set and caches EMPTY.
            // Later calls then return null without querying until clearDBResCache(baseName)
            // removes the entry.
            if (formResObject == null && resourceMap.isEmpty()) {
                Set<String> formIds = acctIdAppFormIdMap.computeIfAbsent(getCacheKey(baseName),
                        k -> new HashSet<>(10));
                formIds.add(formClearId);
                getFormResObjectMap(baseName).put(formClearId, FormResObject.EMPTY);
                return null;
            }
            if (formResObject == FormResObject.EMPTY || formResObject == null) {
                return null;
            }
        }

        String isv = formResObject.getIsv();
        // Blank ISV falls back to the same fixed default as the manager path.
        if (StringUtils.isBlank(isv)) {
            isv = "kingdee";
        }

        String value = getResourceString(isv, baseName, resourceId, locale);
        if (value != null) return value;

        value = getCustomResourceString(baseName, resourceId, locale);
        if (value != null) {
            return value;
        }
        // The form holds XML-format data for this locale. Unless the disable property is set, the
        // converter fills the custom map. The locale is then removed from the form's XML list so
        // conversion happens at most once per form object and locale, and the lookup is retried.
        if (formResObject.IsXml(localeId) && !disableFirstLoadXml()) {
            handleFirstLoad(baseName, formResObject, localeId);
            formResObject.removeLangList(localeId);
            value = getCustomResourceString(baseName, resourceId, locale);
        }
        return value;
    }

    private String getCustomResourceString(String appNumber, String resourceId, Locale locale) {
        String localeId = getLocaleId(locale);
        Map<ResourceKey, String> customMap = getCustomResMap(appNumber, localeId);

        // Custom texts are keyed by app plus resource id. App "app1" and resourceId "f1.name" give
        // the key "app1.f1.name" for the locale.
        int limitSize = getCustomCacheLimitSize();
        String resId = appNumber + "." + resourceId;
        ResourceKey resourceKey = new ResourceKey(resId, localeId);

        String value = customMap.get(resourceKey);

        // Only when the map already holds more than limit + 1 entries is a miss sent to the
        // database, with a warning. With the default 5000000 that means over 5000001 entries.
        if (value == null && customMap.size() > (limitSize + 1)) {
            value = loadCustomResource(resId, localeId);
            log.warn(
                    "The number of T_META_FORMDESIGN_L exceeds the cache limit, adjust the parameter 'kd.meta_lang.db_resources.cache_maxsize' according to the memory usage.");
        }

        if (value != null) {
            return value;
        }
        return null;
    }

    /**
     * Hooks for subclasses that read resource files. The base has no files and returns null.
     */
    protected ResourceFileStream getResourceFileStream(String baseName, Locale locale) {
        return null;
    }

    protected ResourceFileMeta getResourceFileMeta(String baseName, Locale locale) {
        return null;
    }

    @SuppressWarnings("unused")
    protected String getResourceString(String isv, String baseName, String resourceId, Locale locale) {
        return null;
    }

    private FormResObject getFormResObject(String baseName, String formClearId, String localeId) {
        // No form-id set for the app means it has not been loaded in this account, so the whole
        // app is loaded for the locale first.
        Set<String> formIds = acctIdAppFormIdMap.get(getCacheKey(baseName));
        if (formIds == null) {
            loadResourceDataCache(baseName, localeId);
        }
        if (formClearId == null) {
            log.error("getFormResObject() formClearId is null, base:" + baseName + ", localeId:" + localeId);
            return null;
        }
        // The form map is per account, not per app, so formClearIds from different apps of one
        // account share a namespace.
        return acctIdFormResObjectMap2.get(getAcctId()).get(formClearId);
    }

    private Map<ResourceKey, String> getCustomResMap(String appNumber, String localeId) {
        // Creates the app-level map if missing, loads the locale on demand, and returns the locale
        // map read after that load.
        Map<String, Map<ResourceKey, String>> localResMap = acctIdCustomResourceMap.get(getCacheKey(appNumber));
        if (localResMap == null) {
            localResMap = new ConcurrentHashMap<>(10);
            acctIdCustomResourceMap.put(getCacheKey(appNumber), localResMap);
        }
        Map<ResourceKey, String> customResMap = localResMap.get(localeId);
        if (customResMap == null) {
            loadResourceDataCache(appNumber, localeId);
            localResMap = acctIdCustomResourceMap.get(getCacheKey(appNumber));
        }
        return localResMap.get(localeId);
    }

    private void loadResourceDataCache(String appNumber, String localeId) {
        // Optional timeout in milliseconds. When it has passed since timeStamp, every account's
        // and app's custom texts are dropped at once. A value that is not an integer makes
        // parseInt throw.
        String timeoutProperty = System.getProperty("kd.meta_lang.custom_resources.cache_timeout");
        if (timeoutProperty != null && acctIdCustomResourceMap != null) {
            int timeout = Integer.parseInt(timeoutProperty);
            if (System.currentTimeMillis() - timeStamp > timeout) {
                acctIdCustomResourceMap.clear();
                timeStamp = System.currentTimeMillis();
            }

        }
        // Rebuilt because the wipe above may have removed the entry this method is about to fill.
        Map<String, Map<ResourceKey, String>> localResMap = acctIdCustomResourceMap.get(getCacheKey(appNumber));
        if (localResMap == null) {
            localResMap = new ConcurrentHashMap<>();
            acctIdCustomResourceMap.put(getCacheKey(appNumber), localResMap);
        }
        Map<ResourceKey, String> map = localResMap.get(localeId);
        // 同一个计算作用域不重复查，有没查到数据map都不为空
        if (map != null) {
            return;
        }

        // The lock is keyed by appNumber alone, so loads of the same app for different accounts
        // wait on each other.
        Lock lock = locks.computeIfAbsent(appNumber, k -> new ReentrantLock());
        lock.lock();

        try {
            // Checked again under the lock in case another thread loaded the locale while this one
            // waited.
            map = localResMap.get(localeId);
            if (map == null) {
                // Wrapped in a ConcurrentHashMap because readers and handleFirstLoad touch it
                // without the lock. Null values are never stored there, since putResourceKey turns
                // null texts into "".
                map = new ConcurrentHashMap<>(loadResAndObjects(appNumber, localeId));
            }
        } finally {
            lock.unlock();
            locks.remove(appNumber, lock);
        }

        // The locale map becomes visible in the app map only after the lock is released.
        localResMap.put(localeId, map);
    }

    /**
     * Three passes share two collectors. The app's forms fill inheritMap with their ancestors and
     * queryExtIdList with their own ids. The ancestor pass adds the ancestor ids. The last pass
     * loads extensions whose parent id is in that set. Later passes overwrite earlier texts for
     * equal keys.
     */
    private Map<ResourceKey, String> loadResAndObjects(String appNumber, String localeId) {
        Map<String, FormResObject> inheritMap = new HashMap<>(6);
        Set<String> queryExtIdList = new HashSet<>(6);

        Map<ResourceKey, String> resourceMap = loadCustomResAndFormResObjects(appNumber, localeId, inheritMap,
                queryExtIdList);
        resourceMap.putAll(loadInheritCustomResAndFormResObjects(inheritMap, localeId, queryExtIdList));
        resourceMap.putAll(loadExtendFormResObjects(queryExtIdList, localeId));
        return resourceMap;
    }

    private Map<ResourceKey, String> loadResAndObject(String appNumber, String formId, String localeId) {
        Map<String, FormResObject> inheritMap = new HashMap<>(16);
        // Same passes as the app-wide load, for one form. The form's own id is not added to the
        // extension id set, so only extensions of its ancestors are loaded.
        Map<ResourceKey, String> resourceMap = loadCustomResAndFormResObject(appNumber, formId, localeId, inheritMap);

        Set<String> extIdList = new HashSet<>(6);
        resourceMap.putAll(loadInheritCustomResAndFormResObjects(inheritMap, localeId, extIdList));
        resourceMap.putAll(loadExtendFormResObjects(extIdList, localeId));
        return resourceMap;
    }

    private Map<ResourceKey, String> loadCustomResAndFormResObjects(String appNumber, String localeId,
                                                                    Map<String, FormResObject> inheritMap, Set<String> outIdList) {
        Map<ResourceKey, String> resourceMap = new HashMap<>(16);

        // Null or empty app returns an empty map and runs no query.
        if (appNumber == null || appNumber.isEmpty()) {
            return resourceMap;
        }
        try {
            // Two query rounds: form-level metadata and texts, then entity-level texts. Both sets
            // are keyed by form FID.
            Map<String, TempMetaData> tempFormMetaDataMap = queryAppAllFormRes(appNumber, localeId);
            Map<String, TempMetaData> tempEntityMetaDataMap = queryAppAllEntityRes(appNumber, localeId);

            for (Entry<String, TempMetaData> entry : tempFormMetaDataMap.entrySet()) {
                TempMetaData tempMetaData = entry.getValue();
                // Entity text is copied across only for the requested locale, which is the key
                // that queryAppAllEntityRes normalized to.
                TempMetaData entryTempMetadata = tempEntityMetaDataMap.get(entry.getKey());
                if (entryTempMetadata != null) {
                    tempMetaData.addEntityData(localeId, entryTempMetadata.getEntityData(localeId));
                }
                outIdList.add(tempMetaData.getId());
                extractResData(inheritMap, resourceMap, tempMetaData);
            }
        } catch (Exception e) {
            log.error("loading meta resource error(T_META_FORMDESIGN_L table).", e);
        }
        return resourceMap;
    }

    /**
     * First query reads every form row of the app for ids, ISV, inheritance path, type, master id
     * and app number. Second query reads entity-level texts for the locale and its "_J" variant.
     */
    private Map<String, TempMetaData> queryAppAllEntityRes(String appNumber, String localeId) {
        Map<String, TempMetaData> tempEntityMetaDataMap = new HashMap<>(16);
        String[] params = {appNumber};
        String[] localeIds = {localeId, localeId + "_J"};
        SqlBuilder entitySqlBuilder1 = new SqlBuilder();
        entitySqlBuilder1
                .append("select A.FID, A.FISV, A.FINHERITPATH, A.FTYPE, A.FMASTERID, C.FNUMBER from T_META_FORMDESIGN A inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID where ")
                .append("C.FNUMBER = ? ", params).append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        DB.query(DBRoute.meta, entitySqlBuilder1, rs -> {
            while (rs.next()) {
                String id = rs.getString(1);
                TempMetaData tempMetaData = new TempMetaData();
                tempMetaData.setId(id);
                tempMetaData.setIsv(rs.getString(2));
                tempMetaData.setInheritPath(rs.getString(3));
                tempMetaData.setType(rs.getString(4));
                tempMetaData.setMasterId(rs.getString(5));
                tempMetaData.setAppNumber(rs.getString(6));
                tempEntityMetaDataMap.put(id, tempMetaData);
            }
            return null;
        });
        Set<String> ids = new HashSet<>(16);
        SqlBuilder entitySqlBuilder2 = new SqlBuilder();
        entitySqlBuilder2
                .append("select A.FID, B.FLOCALEID, B.FDATA from T_META_FORMDESIGN A inner join T_META_ENTITYDESIGN_L B on A.FID = B.FID "
                        + "inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID where ")
                .append("C.FNUMBER = ? ", params).append(" and ").appendIn("B.FLOCALEID", localeIds)
                .append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        DB.query(DBRoute.meta, entitySqlBuilder2, rs -> {
            while (rs.next()) {
                String id;
                String lc = rs.getString(2);
                String key;
                String localeKey;
                id = rs.getString(1);
                // key always ends in "_J" for a given id and locale. A "_J" row is always written.
                // A plain row is written only if no "_J" row was seen first. Rows (en_US, en_US_J)
                // end with the _J text; rows (en_US_J, en_US) skip the plain one. Either way the
                // "_J" text wins.
                if (lc.endsWith("_J")) {
                    key = id + "." + lc;
                    localeKey = lc.substring(0, lc.length() - 2);
                } else {
                    key = id + "." + lc + "_J";
                    localeKey = lc;
                }
                // Texts are stored under the plain locale name, so callers read them with the
                // locale they asked for.
                if (!ids.contains(key) || lc.endsWith("_J") && ids.contains(key)) {
                    TempMetaData tempMetaData = tempEntityMetaDataMap.get(id);
                    if (tempMetaData != null) {
                        tempMetaData.addEntityData(localeKey, rs.getString(3));
                    }
                    ids.add(key);
                }
            }
            return null;
        });
        return tempEntityMetaDataMap;
    }

    /**
     * Same two-query pattern as queryAppAllEntityRes, but texts come from T_META_FORMDESIGN_L and
     * are stored as form data.
     */
    private Map<String, TempMetaData> queryAppAllFormRes(String appNumber, String localeId) {
        String[] params = {appNumber};
        String[] localeIds = {localeId, localeId + "_J"};
        Map<String, TempMetaData> tempFormMetaDataMap = new HashMap<>(16);
        SqlBuilder formSqlBuilder1 = new SqlBuilder();
        formSqlBuilder1
                .append("select A.FID, A.FISV, A.FINHERITPATH, A.FTYPE, A.FMASTERID, C.FNUMBER from T_META_FORMDESIGN A inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID where ")
                .append("C.FNUMBER = ? ", params).append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        DB.query(DBRoute.meta, formSqlBuilder1, rs -> {
            while (rs.next()) {
                String id = rs.getString(1);
                TempMetaData tempMetaData = new TempMetaData();
                tempMetaData.setId(id);
                tempMetaData.setIsv(rs.getString(2));
                tempMetaData.setInheritPath(rs.getString(3));
                tempMetaData.setType(rs.getString(4));
                tempMetaData.setMasterId(rs.getString(5));
                tempMetaData.setAppNumber(rs.getString(6));
                tempFormMetaDataMap.put(id, tempMetaData);
            }
            return null;
        });

        Set<String> ids = new HashSet<>(16);
        SqlBuilder formSqlBuilder2 = new SqlBuilder();
        formSqlBuilder2
                .append("select A.FID, B.FLOCALEID, B.FDATA from T_META_FORMDESIGN A inner join T_META_FORMDESIGN_L B on A.FID = B.FID "
                        + "inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID where ")
                .append("C.FNUMBER = ? ", params).append(" and ").appendIn("B.FLOCALEID", localeIds)
                .append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        DB.query(DBRoute.meta, formSqlBuilder2, rs -> {
            while (rs.next()) {
                String id;
                String lc = rs.getString(2);
                String key;
                String localeKey;
                id = rs.getString(1);
                if (lc.endsWith("_J")) {
                    key = id + "." + lc;
                    localeKey = lc.substring(0, lc.length() - 2);
                } else {
                    key = id + "." + lc + "_J";
                    localeKey = lc;
                }
                // Same rule as in the entity query: a "_J" row replaces a plain row for the same
                // id and locale, never the other way round.
                if (!ids.contains(key) || lc.endsWith("_J") && ids.contains(key)) {
                    TempMetaData tempMetaData = tempFormMetaDataMap.get(id);
                    if (tempMetaData != null) {
                        tempMetaData.addFormData(localeKey, rs.getString(3));
                    } else {
                        // A text row for an id that the first query did not return is logged and
                        // skipped.
                        log.error("queryAppAllFormRes join T_META_FORMDESIGN_L tempMetaData is null, id:{}", id);
                    }
                    ids.add(key);
                }
            }
            return null;
        });
        return tempFormMetaDataMap;
    }

    /**
     * Single-form variant of loadCustomResAndFormResObjects. It queries by FID instead of app
     * number and does not collect extension ids.
     */
    private Map<ResourceKey, String> loadCustomResAndFormResObject(String appNumber, String formId, String localeId,
                                                                   Map<String, FormResObject> inheritMap) {
        Map<ResourceKey, String> resourceMap = new HashMap<>(16);

        try {
            String[] params = {formId};
            // params holds the one form id, bound to the "A.FID = ?" placeholder in both queries.
            Map<String, TempMetaData> tempFormMetaDataMap = queryCurrentFormMetaRes(appNumber, params, localeId);
            Map<String, TempMetaData> tempEntityMetaDataMap = queryCurrentEntityMetaRes(appNumber, params, localeId);

            for (Entry<String, TempMetaData> entry : tempFormMetaDataMap.entrySet()) {
                TempMetaData tempMetaData = entry.getValue();
                TempMetaData entryTempMetadata = tempEntityMetaDataMap.get(entry.getKey());
                if (entryTempMetadata != null) {
                    tempMetaData.addEntityData(localeId, entryTempMetadata.getEntityData(localeId));
                }
                extractResData(inheritMap, resourceMap, tempMetaData);
            }
        } catch (Exception e) {
            log.error("loading meta resource error(T_META_FORMDESIGN_L table).", e);
        }
        return resourceMap;
    }

    /**
     * Unlike the app-wide query, the app number comes from the argument, not from C.FNUMBER.
     */
    private Map<String, TempMetaData> queryCurrentEntityMetaRes(String appNumber, String[] params, String localeId) {
        String[] localeIds = {localeId, localeId + "_J"};
        Map<String, TempMetaData> tempEntityMetaDataMap = new HashMap<>(16);
        SqlBuilder entitySqlBuilder1 = new SqlBuilder();
        entitySqlBuilder1
                .append("select A.FID, A.FISV, A.FINHERITPATH, A.FTYPE, A.FMASTERID, C.FNUMBER from T_META_FORMDESIGN A inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID where ")
                .append("A.FID = ? ", params).append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        DB.query(DBRoute.meta, entitySqlBuilder1, rs -> {
            while (rs.next()) {
                String id = rs.getString(1);
                TempMetaData tempMetaData = new TempMetaData();
                tempMetaData.setId(rs.getString(1));
                tempMetaData.setIsv(rs.getString(2));
                tempMetaData.setInheritPath(rs.getString(3));
                tempMetaData.setType(rs.getString(4));
                tempMetaData.setMasterId(rs.getString(5));
                tempMetaData.setAppNumber(appNumber);
                tempEntityMetaDataMap.put(id, tempMetaData);
            }
            return null;
        });

        Set<String> ids = new HashSet<>(16);
        SqlBuilder entitySqlBuilder2 = new SqlBuilder();
        entitySqlBuilder2
                .append("select A.FID, B.FLOCALEID, B.FDATA from T_META_FORMDESIGN A inner join T_META_ENTITYDESIGN_L B on A.FID = B.FID "
                        + "inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID where ")
                .append("A.FID = ? ", params).append(" and ").appendIn("B.FLOCALEID", localeIds)
                .append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        DB.query(DBRoute.meta, entitySqlBuilder2, rs -> {
            while (rs.next()) {
                String id;
                String lc = rs.getString(2);
                String key;
                String localeKey;
                id = rs.getString(1);
                if (lc.endsWith("_J")) {
                    key = id + "." + lc;
                    localeKey = lc.substring(0, lc.length() - 2);
                } else {
                    key = id + "." + lc + "_J";
                    localeKey = lc;
                }
                if (!ids.contains(key) || lc.endsWith("_J") && ids.contains(key)) {
                    TempMetaData tempMetaData = tempEntityMetaDataMap.get(id);
                    if (tempMetaData != null) {
                        tempMetaData.addEntityData(localeKey, rs.getString(3));
                    } else {
                        log.error("join T_META_ENTITYDESIGN_L tempMetaData is null, id:{}", id);
                    }
                    ids.add(key);
                }
            }
            return null;
        });
        return tempEntityMetaDataMap;
    }

    /**
     * Single-form metadata and form-level texts for the locale and its "_J" variant.
     */
    private Map<String, TempMetaData> queryCurrentFormMetaRes(String appNumber, String[] params, String localeId) {
        String[] localeIds = {localeId, localeId + "_J"};
        Map<String, TempMetaData> tempFormMetaDataMap = new HashMap<>(16);
        SqlBuilder formSqlBuilder1 = new SqlBuilder();
        formSqlBuilder1
                .append("select A.FID, A.FISV, A.FINHERITPATH, A.FTYPE, A.FMASTERID, C.FNUMBER from T_META_FORMDESIGN A inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID where ")
                .append("A.FID = ? ", params).append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        DB.query(DBRoute.meta, formSqlBuilder1, rs -> {
            while (rs.next()) {
                String id = rs.getString(1);
                TempMetaData tempMetaData = new TempMetaData();
                tempMetaData.setId(rs.getString(1));
                tempMetaData.setIsv(rs.getString(2));
                tempMetaData.setInheritPath(rs.getString(3));
                tempMetaData.setType(rs.getString(4));
                tempMetaData.setMasterId(rs.getString(5));
                tempMetaData.setAppNumber(appNumber);
                tempFormMetaDataMap.put(id, tempMetaData);
            }
            return null;
        });
        Set<String> ids = new HashSet<>(16);
        SqlBuilder formSqlBuilder2 = new SqlBuilder();
        formSqlBuilder2
                .append("select A.FID, B.FLOCALEID, B.FDATA from T_META_FORMDESIGN A left join T_META_FORMDESIGN_L B on A.FID = B.FID "
                        + "inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID where ")
                .append("A.FID = ? ", params).append(" and ").appendIn("B.FLOCALEID", localeIds)
                .append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        // Dedup keeps the "_J" text over the plain one, as in the other text queries.
        DB.query(DBRoute.meta, formSqlBuilder2, rs -> {
            while (rs.next()) {
                String id;
                String lc = rs.getString(2);
                String key;
                String localeKey;
                id = rs.getString(1);
                if (lc.endsWith("_J")) {
                    key = id + "." + lc;
                    localeKey = lc.substring(0, lc.length() - 2);
                } else {
                    key = id + "." + lc + "_J";
                    localeKey = lc;
                }
                if (!ids.contains(key) || lc.endsWith("_J") && ids.contains(key)) {
                    TempMetaData tempMetaData = tempFormMetaDataMap.get(id);
                    if (tempMetaData != null) {
                        tempMetaData.addFormData(localeKey, rs.getString(3));
                    } else {
                        log.error("join T_META_FORMDESIGN_L tempMetaData is null, id:{}", id);
                    }
                    ids.add(key);
                }
            }
            return null;
        });
        return tempFormMetaDataMap;
    }

    /**
     * Builds or reuses the FormResObject for one queried form and links its ancestors. It stores
     * every JSON text in resourceMap and records which locales hold XML data.
     */
    private void extractResData(Map<String, FormResObject> inheritMap, Map<ResourceKey, String> resourceMap,
                                TempMetaData tempMetaData) throws SQLException {
        String inheritPath = tempMetaData.getInheritPath();
        List<String> inheritSorted = getInheritSorted(inheritPath);
        List<FormResObject> parentList = new ArrayList<>(inheritSorted.size());
        Map<String, FormResObject> cacheFormResObjectMap = getFormResObjectMap(tempMetaData.getAppNumber());
        // Each ancestor is taken from the account map by clear id, else from inheritMap by raw id,
        // else created as a placeholder. Placeholders go into inheritMap so the ancestor pass
        // queries them.
        for (String inheritId : inheritSorted) {
            String formClearId = getClearId(inheritId);
            FormResObject inhFormResObject = cacheFormResObjectMap.get(formClearId);
            if (inhFormResObject == null) {
                inhFormResObject = inheritMap.get(inheritId);
            }
            if (inhFormResObject == null) {
                inhFormResObject = new AbstractMetadataResourceProvider.FormResObject(inheritId);
                inhFormResObject.setFormClearId(formClearId);
                inheritMap.put(inheritId, inhFormResObject);
            }
            parentList.add(inhFormResObject);
        }
        FormResObject formResObject = createFormResObject(tempMetaData.getAppNumber(), tempMetaData.getId(),
                tempMetaData.getIsv(), parentList);
        Map<String, List<String>> localeData = tempMetaData.getData();
        // getData gives, per locale, the form text followed by the entity text. Each is either
        // JSON or XML and is handled on its own.
        for (Entry<String, List<String>> localeEntry : localeData.entrySet()) {
            List<String> localeDataList = localeEntry.getValue();
            for (String localeXml : localeDataList) {
                if (localeXml == null || localeXml.isEmpty()) {
                    continue;
                }
                // JSON text: every entry becomes a ResourceKey (entry key, locale) in resourceMap,
                // and the key set is attached to the form object.
                if (!isXML(localeXml)) {
                    Set<ResourceKey> resourceKeySet = new HashSet<>(16);
                    try {
                        @SuppressWarnings("unchecked")
                        Map<String, String> resMap = SerializationUtils.fromJsonString(localeXml, Map.class);
                        for (Entry<String, String> entry : resMap.entrySet()) {
                            ResourceKey resourceKey = new ResourceKey(entry.getKey(), localeEntry.getKey());
                            putResourceKey(resourceMap, resourceKey, entry.getValue());
                            resourceKeySet.add(resourceKey);
                        }
                    } catch (Exception e) {
                        log.error("fromJsonString error. formId:" + tempMetaData.getId() + ", localeId:"
                                + localeEntry.getKey() + "meta:" + localeXml, e);
                    }

                    formResObject.addCustomResource(resourceKeySet);
                } else {
                    // XML text only marks the locale for the later first-load conversion in
                    // getLangString, and only if the document has real content.
                    if (isXmlNotEmpty(localeXml)) {
                        formResObject.addXmlLangList(localeEntry.getKey());
                    }
                }
            }
        }
        String type = tempMetaData.getType();
        String masterId = tempMetaData.getMasterId();
        // Links this form under its master form when the row is an extension (see
        // createInheritFormResObject).
        createInheritFormResObject(formResObject, type, tempMetaData.getAppNumber(), masterId);
    }

    /**
     * Strings longer than 100 chars count as non-empty without parsing. Shorter ones are parsed,
     * and the root must have an element, a CDATA section or non-blank text child. "<r/>" gives
     * false and "<r>x</r>" gives true.
     */
    private boolean isXmlNotEmpty(String localeXml) {
        // 超过100个字符的xml直接视为非空，较短的才解析判断是否有子节点
        if (localeXml.length() > 100) {
            return true;
        }
        try {
            DocumentBuilder builder = getDocumentBuilder();
            if (builder != null) {
                // getBytes uses the platform default charset. Parse errors, or a null builder,
                // make the method return false.
                Document document = builder.parse(new ByteArrayInputStream(localeXml.getBytes()));
                Element root = document.getDocumentElement();
                NodeList children = root.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    Node n = children.item(i);
                    short type = n.getNodeType();
                    if (type == Node.ELEMENT_NODE
                            || type == Node.CDATA_SECTION_NODE
                            || type == Node.TEXT_NODE && n.getTextContent().trim().length() > 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            log.error(e);
        }
        return false;
    }

    private DocumentBuilder getDocumentBuilder() {
        // One builder per thread through ThreadCache, because DocumentBuilder instances are not
        // meant to be shared across threads. DOCTYPE declarations and external entities are turned
        // off before creation.
        return (DocumentBuilder) ThreadCache.get("kd.bos.entity.meta.resource.provider.xmlbuilder", () -> {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                return factory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                log.error(e);
                return null;
            }
        });
    }

    /**
     * Splits a comma-separated id path and drops blank parts, keeping the stored order. "a,,b, "
     * gives [a, b].
     */
    private List<String> getInheritSorted(String inheritPath) {
        List<String> inheritSorted = new ArrayList<>(6);
        if (inheritPath != null && !inheritPath.isEmpty()) {
            String[] inheritPaths = inheritPath.split(",");
            for (String path : inheritPaths) {
                if (!StringUtils.isBlank(path)) {
                    inheritSorted.add(path);
                }
            }
        }
        return inheritSorted;
    }

    private void putResourceKey(Map<ResourceKey, String> resourceMap, ResourceKey resourceKey, String value) {
        if (value == null) {
            // null texts become "" so they can go into ConcurrentHashMap-backed maps, which reject
            // null values. Lookups that use isNotEmpty still treat "" as a miss.
            resourceMap.put(resourceKey, "");
        } else {
            resourceMap.put(resourceKey, value);
        }
    }

    /**
     * Ancestor pass. It queries every id in inheritMap, fills each placeholder with app, ISV and
     * clear id, resolves its own ancestors, and registers it in the account map.
     */
    private Map<ResourceKey, String> loadInheritCustomResAndFormResObjects(Map<String, FormResObject> inheritMap,
                                                                           String localeId, Set<String> outList) {
        Map<ResourceKey, String> resourceMap = new HashMap<>(16);
        // No ancestors collected means no queries at all.
        if (inheritMap.isEmpty()) {
            return resourceMap;
        }
        try {
            Map<String, TempMetaData> tempFormMetaDataMap = queryAppAllParentFormRes(inheritMap, localeId);
            Map<String, TempMetaData> tempEntityMetaDataMap = queryAppAllParentEntityRes(inheritMap, localeId);

            for (Entry<String, TempMetaData> entry : tempFormMetaDataMap.entrySet()) {
                TempMetaData tempMetaData = entry.getValue();
                TempMetaData entityTempMetaData = tempEntityMetaDataMap.get(entry.getKey());
                if (entityTempMetaData != null) {
                    tempMetaData.addEntityData(localeId, entityTempMetaData.getEntityData(localeId));
                }
                List<FormResObject> parentFormResObjectList = new ArrayList<>(6);
                FormResObject formResObject = inheritMap.get(tempMetaData.getId());
                if (formResObject != null) {
                    formResObject.setAppNumber(tempMetaData.getAppNumber());
                    formResObject.setIsv(tempMetaData.getIsv());
                    formResObject.setFormClearId(getClearId(formResObject.getFormId()));
                    String inheritPath = tempMetaData.getInheritPath();
                    List<String> inheritSorted = getInheritSorted(inheritPath);
                    Map<String, FormResObject> cacheFormResObjectMap = getFormResObjectMap(tempMetaData.getAppNumber());
                    for (String inheritId : inheritSorted) {
                        // Ancestors are resolved by raw id from inheritMap first, then by clear id
                        // from the account map, else created and registered in both.
                        FormResObject parent = inheritMap.get(inheritId);
                        String inheritClearId = getClearId(inheritId);
                        if (parent == null) {
                            parent = cacheFormResObjectMap.get(inheritClearId);
                        }
                        if (parent == null) {
                            parent = new AbstractMetadataResourceProvider.FormResObject(inheritId);
                            parent.setFormClearId(inheritClearId);
                            inheritMap.put(inheritId, parent);
                            cacheFormResObjectMap.put(inheritClearId, parent);
                        }
                        parentFormResObjectList.add(parent);
                    }
                    formResObject.setInheritSorted(parentFormResObjectList);
                    cacheFormResObjectMap.put(formResObject.formClearId, formResObject);
                }
                // Ancestor ids join the extension id set, so extensions of ancestors are loaded in
                // the final pass.
                outList.add(tempMetaData.getId());
                // readResultSet has no inner try. A JSON parse error ends this pass at the catch
                // below, keeping what was read so far.
                readResultSet(parentFormResObjectList, tempMetaData, resourceMap);
            }
        } catch (Exception e) {
            log.error("loading meta resource error(T_META_FORMDESIGN_L table).", e);
        }
        return resourceMap;
    }

    /**
     * Queries all ancestor ids with an IN list and no app filter, so ancestors from other apps are
     * found. Their app number is read from C.FNUMBER.
     */
    private Map<String, TempMetaData> queryAppAllParentEntityRes(Map<String, FormResObject> inheritMap,
                                                                 String localeId) {
        if (inheritMap.isEmpty()) {
            return Collections.emptyMap();
        }
        String[] localeIds = {localeId, localeId + "_J"};
        String[] inhIds = new String[inheritMap.size()];
        int i = 0;
        for (String inheritId : inheritMap.keySet()) {
            inhIds[i] = inheritId;
            i++;
        }

        Map<String, TempMetaData> tempEntityMetaDataMap = new HashMap<>(16);
        SqlBuilder entitySqlBuilder1 = new SqlBuilder();
        entitySqlBuilder1
                .append("select A.FID, A.FISV, A.FINHERITPATH, A.FTYPE, A.FMASTERID, C.FNUMBER from T_META_FORMDESIGN A inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID where ")
                .appendIn("A.FID", inhIds).append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        DB.query(DBRoute.meta, entitySqlBuilder1, rs -> {
            while (rs.next()) {
                String id = rs.getString(1);
                TempMetaData tempMetaData = new TempMetaData();
                tempMetaData.setId(id);
                tempMetaData.setIsv(rs.getString(2));
                tempMetaData.setInheritPath(rs.getString(3));
                tempMetaData.setType(rs.getString(4));
                tempMetaData.setMasterId(rs.getString(5));
                tempMetaData.setAppNumber(rs.getString(6));
                tempEntityMetaDataMap.put(id, tempMetaData);
            }
            return null;
        });
        SqlBuilder entitySqlBuilder2 = new SqlBuilder();
        entitySqlBuilder2
                .append("select A.FID, B.FLOCALEID, B.FDATA from T_META_FORMDESIGN A inner join T_META_ENTITYDESIGN_L B on A.FID = B.FID where ")
                .appendIn("A.FID", inhIds).append(" and ").appendIn("B.FLOCALEID", localeIds)
                .append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        DB.query(DBRoute.meta, entitySqlBuilder2, rs -> {
            // The dedupe set lives inside the row callback, one per query.
            Set<String> ids = new HashSet<>(6);
            while (rs.next()) {
                String id;
                String lc = rs.getString(2);
                String key;
                String localeKey;
                id = rs.getString(1);
                if (lc.endsWith("_J")) {
                    key = id + "." + lc;
                    localeKey = lc.substring(0, lc.length() - 2);
                } else {
                    key = id + "." + lc + "_J";
                    localeKey = lc;
                }
                if (!ids.contains(key) || lc.endsWith("_J") && ids.contains(key)) {
                    TempMetaData tempMetaData = tempEntityMetaDataMap.get(id);
                    if (tempMetaData != null) {
                        tempMetaData.addEntityData(localeKey, rs.getString(3));
                    } else {
                        log.error("join T_META_ENTITYDESIGN_L tempMetaData is null, id:{}", id);
                    }
                    ids.add(key);
                }
            }
            return null;
        });
        return tempEntityMetaDataMap;
    }

    /**
     * Form-level counterpart of queryAppAllParentEntityRes, with the same IN list and "_J"
     * precedence.
     */
    private Map<String, TempMetaData> queryAppAllParentFormRes(Map<String, FormResObject> inheritMap,
                                                               String localeId) {
        if (inheritMap.isEmpty()) {
            return Collections.emptyMap();
        }
        String[] localeIds = {localeId, localeId + "_J"};
        String[] inhIds = new String[inheritMap.size()];
        int i = 0;
        for (String inheritId : inheritMap.keySet()) {
            inhIds[i] = inheritId;
            i++;
        }

        Map<String, TempMetaData> tempFormMetaDataMap = new HashMap<>(16);
        SqlBuilder formSqlBuilder1 = new SqlBuilder();
        formSqlBuilder1
                .append("select A.FID, A.FISV, A.FINHERITPATH, A.FTYPE, A.FMASTERID, C.FNUMBER from T_META_FORMDESIGN A inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID where ")
                .appendIn("A.FID", inhIds).append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        DB.query(DBRoute.meta, formSqlBuilder1, rs -> {
            while (rs.next()) {
                String id = rs.getString(1);
                TempMetaData tempMetaData = new TempMetaData();
                tempMetaData.setId(id);
                tempMetaData.setIsv(rs.getString(2));
                tempMetaData.setInheritPath(rs.getString(3));
                tempMetaData.setType(rs.getString(4));
                tempMetaData.setMasterId(rs.getString(5));
                tempMetaData.setAppNumber(rs.getString(6));
                tempFormMetaDataMap.put(id, tempMetaData);
            }
            return null;
        });

        SqlBuilder formSqlBuilder2 = new SqlBuilder();
        formSqlBuilder2
                .append("select A.FID, B.FLOCALEID, B.FDATA from T_META_FORMDESIGN A inner join T_META_FORMDESIGN_L B on A.FID = B.FID where ")
                .appendIn("A.FID", inhIds).append(" and ").appendIn("B.FLOCALEID", localeIds)
                .append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        DB.query(DBRoute.meta, formSqlBuilder2, rs -> {
            Set<String> ids = new HashSet<>(6);
            while (rs.next()) {
                String id;
                String lc = rs.getString(2);
                String key;
                String localeKey;
                id = rs.getString(1);
                if (lc.endsWith("_J")) {
                    key = id + "." + lc;
                    localeKey = lc.substring(0, lc.length() - 2);
                } else {
                    key = id + "." + lc + "_J";
                    localeKey = lc;
                }
                if (!ids.contains(key) || lc.endsWith("_J") && ids.contains(key)) {
                    TempMetaData tempMetaData = tempFormMetaDataMap.get(id);
                    if (tempMetaData != null) {
                        tempMetaData.addFormData(localeKey, rs.getString(3));
                    } else {
                        log.error("join T_META_FORMDESIGN_L tempMetaData is null, id:{}", id);
                    }
                    ids.add(key);
                }
            }
            return null;
        });
        return tempFormMetaDataMap;
    }

    /**
     * Extension pass. It loads forms whose FPARENTID is one of the collected ids and whose FTYPE
     * is "2", then registers them with their ancestors.
     */
    private Map<ResourceKey, String> loadExtendFormResObjects(Set<String> extIdList, String localeId) {
        Map<ResourceKey, String> resourceMap = new HashMap<>(16);
        if (extIdList.isEmpty()) {
            return resourceMap;
        }
        try {
            Map<String, String> extAppMap = new HashMap<>(16);
            Map<String, TempMetaData> tempFormMetaDataMap = queryAppAllExtFormRes(extIdList, localeId, extAppMap);
            Map<String, TempMetaData> tempEntityMetaDataMap = queryAppAllExtEntityRes(extIdList, localeId, extAppMap);

            for (Entry<String, TempMetaData> entry : tempFormMetaDataMap.entrySet()) {
                TempMetaData tempMetaData = entry.getValue();
                TempMetaData tempEntityMetaData = tempEntityMetaDataMap.get(entry.getKey());
                if (tempEntityMetaData != null) {
                    tempMetaData.addEntityData(localeId, tempEntityMetaData.getEntityData(localeId));
                }

                String appNumber = tempMetaData.getAppNumber();
                // extAppMap holds app number to app master id, only for apps whose own FTYPE was
                // "2". For those, the app number is replaced by the number from AppMetadataCache
                // for that master id, so the texts are filed under it.
                String appMasterId = extAppMap.get(appNumber);
                if (appMasterId != null) {
                    AppInfo appInfo = AppMetadataCache.getAppInfo(appMasterId);
                    appNumber = appInfo.getNumber();
                }
                tempMetaData.setAppNumber(appNumber);

                String inheritPath = tempMetaData.getInheritPath();
                List<String> inheritSorted = getInheritSorted(inheritPath);
                List<FormResObject> inheritList = new ArrayList<>(inheritSorted.size());
                // Ancestors come only from the account map by clear id, or as new placeholders
                // registered there. inheritMap is not used in this pass.
                Map<String, FormResObject> cacheFormResObjectMap = getFormResObjectMap(appNumber);
                for (String inheritId : inheritSorted) {
                    String clearId = getClearId(inheritId);
                    FormResObject inhFormResObject = cacheFormResObjectMap.get(clearId);
                    if (inhFormResObject == null) {
                        inhFormResObject = new AbstractMetadataResourceProvider.FormResObject(inheritId);
                        inhFormResObject.setFormClearId(clearId);
                        cacheFormResObjectMap.put(clearId, inhFormResObject);
                    }
                    inheritList.add(inhFormResObject);
                }
                readResultSet(inheritList, tempMetaData, resourceMap);
            }
        } catch (Exception e) {
            log.error("loading meta resource error(T_META_FORMDESIGN_L table).", e);
        }
        return resourceMap;
    }

    /**
     * Reads extension forms of the given parents. As a side effect it fills extAppMap for apps
     * whose type is "2".
     */
    private Map<String, TempMetaData> queryAppAllExtEntityRes(Set<String> extIdList, String localeId,
                                                              Map<String, String> extAppMap) {
        Map<String, TempMetaData> tempEntityMetaDataMap = new HashMap<>(16);
        String[] localeIds = {localeId, localeId + "_J"};
        SqlBuilder entitySqlBuilder1 = new SqlBuilder();
        entitySqlBuilder1
                .append("select A.FID, A.FISV, A.FINHERITPATH, A.FTYPE, A.FMASTERID, C.FNUMBER, C.FMASTERID, C.FTYPE from T_META_FORMDESIGN A inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID where ")
                .appendIn("A.FPARENTID", extIdList.toArray()).append(" and A.FTYPE='2' ")
                .append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        DB.query(DBRoute.meta, entitySqlBuilder1, rs -> {
            while (rs.next()) {
                String id = rs.getString(1);
                TempMetaData tempMetaData = new TempMetaData();
                tempMetaData.setId(id);
                tempMetaData.setIsv(rs.getString(2));
                tempMetaData.setInheritPath(rs.getString(3));
                tempMetaData.setType(rs.getString(4));
                tempMetaData.setMasterId(rs.getString(5));
                tempMetaData.setAppNumber(rs.getString(6));
                tempEntityMetaDataMap.put(id, tempMetaData);
                String type = rs.getString(8);
                if ("2".equals(type)) {
                    extAppMap.put(rs.getString(6), rs.getString(7));
                }
            }
            return null;
        });
        SqlBuilder entitySqlBuilder2 = new SqlBuilder();
        entitySqlBuilder2
                .append("select A.FID, B.FLOCALEID, B.FDATA from T_META_FORMDESIGN A inner join T_META_ENTITYDESIGN_L B on A.FID = B.FID where ")
                .appendIn("A.FPARENTID", extIdList.toArray()).append(" and A.FTYPE='2' and ")
                .appendIn("B.FLOCALEID", localeIds).append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        DB.query(DBRoute.meta, entitySqlBuilder2, rs -> {
            Set<String> ids = new HashSet<>(16);
            while (rs.next()) {
                String id;
                String lc = rs.getString(2);
                String key;
                String localeKey;
                id = rs.getString(1);
                if (lc.endsWith("_J")) {
                    key = id + "." + lc;
                    localeKey = lc.substring(0, lc.length() - 2);
                } else {
                    key = id + "." + lc + "_J";
                    localeKey = lc;
                }
                if (!ids.contains(key) || lc.endsWith("_J") && ids.contains(key)) {
                    TempMetaData tempMetaData = tempEntityMetaDataMap.get(id);
                    if (tempMetaData != null) {
                        tempMetaData.addEntityData(localeKey, rs.getString(3));
                    } else {
                        log.error("join T_META_ENTITYDESIGN_L tempMetaData is null, id:{}", id);
                    }
                    ids.add(key);
                }
            }
            return null;
        });
        return tempEntityMetaDataMap;
    }

    /**
     * Form-level counterpart of queryAppAllExtEntityRes. It fills extAppMap with the same rule.
     */
    private Map<String, TempMetaData> queryAppAllExtFormRes(Set<String> extIdList, String localeId,
                                                            Map<String, String> extAppMap) {
        String[] localeIds = {localeId, localeId + "_J"};
        Map<String, TempMetaData> tempFormMetaDataMap = new HashMap<>(16);
        SqlBuilder formSqlBuilder1 = new SqlBuilder();
        formSqlBuilder1
                .append("select A.FID, A.FISV, A.FINHERITPATH, A.FTYPE, A.FMASTERID, C.FNUMBER, C.FMASTERID, C.FTYPE from T_META_FORMDESIGN A inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID where ")
                .appendIn("A.FPARENTID", extIdList.toArray()).append(" and A.FTYPE='2' ")
                .append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        DB.query(DBRoute.meta, formSqlBuilder1, rs -> {
            while (rs.next()) {
                String id = rs.getString(1);
                TempMetaData tempMetaData = new TempMetaData();
                tempMetaData.setId(id);
                tempMetaData.setIsv(rs.getString(2));
                tempMetaData.setInheritPath(rs.getString(3));
                tempMetaData.setType(rs.getString(4));
                tempMetaData.setMasterId(rs.getString(5));
                tempMetaData.setAppNumber(rs.getString(6));
                tempFormMetaDataMap.put(id, tempMetaData);
                String type = rs.getString(8);
                if ("2".equals(type)) {
                    extAppMap.put(rs.getString(6), rs.getString(7));
                }
            }
            return null;
        });

        SqlBuilder formSqlBuilder2 = new SqlBuilder();
        formSqlBuilder2
                .append("select A.FID, B.FLOCALEID, B.FDATA from T_META_FORMDESIGN A left join T_META_FORMDESIGN_L B on A.FID = B.FID where ")
                .appendIn("A.FPARENTID", extIdList.toArray()).append(" and A.FTYPE='2' and ")
                .appendIn("B.FLOCALEID", localeIds).append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        DB.query(DBRoute.meta, formSqlBuilder2, rs -> {
            Set<String> ids = new HashSet<>(16);
            while (rs.next()) {
                String id;
                String lc = rs.getString(2);
                String key;
                String localeKey;
                id = rs.getString(1);
                if (lc.endsWith("_J")) {
                    key = id + "." + lc;
                    localeKey = lc.substring(0, lc.length() - 2);
                } else {
                    key = id + "." + lc + "_J";
                    localeKey = lc;
                }
                if (!ids.contains(key) || lc.endsWith("_J") && ids.contains(key)) {
                    TempMetaData tempMetaData = tempFormMetaDataMap.get(id);
                    if (tempMetaData != null) {
                        tempMetaData.addFormData(localeKey, rs.getString(3));
                    } else {
                        log.error("join T_META_FORMDESIGN_L tempMetaData is null, id:{}", id);
                    }
                    ids.add(key);
                }
            }
            return null;
        });
        return tempFormMetaDataMap;
    }

    /**
     * Same text and XML handling as extractResData, without the per-text try. A bad JSON text
     * throws to the calling pass.
     */
    private void readResultSet(List<FormResObject> inheritList, TempMetaData tempMetaData,
                               Map<ResourceKey, String> resourceMap) throws SQLException {
        FormResObject formResObject = createFormResObject(tempMetaData.getAppNumber(), tempMetaData.getId(),
                tempMetaData.getIsv(), inheritList);
        Map<String, List<String>> localeDataMap = tempMetaData.getData();
        for (Entry<String, List<String>> localeEntry : localeDataMap.entrySet()) {
            List<String> localeData = localeEntry.getValue();
            for (String localeXml : localeData) {
                if (localeXml == null || localeXml.isEmpty()) {
                    continue;
                }
                if (!isXML(localeXml)) {
                    Set<ResourceKey> resourceKeySet = new HashSet<>(6);
                    @SuppressWarnings("unchecked")
                    Map<String, String> resMap = SerializationUtils.fromJsonString(localeXml, Map.class);
                    for (Entry<String, String> entry : resMap.entrySet()) {
                        ResourceKey resourceKey = new ResourceKey(entry.getKey(), localeEntry.getKey());
                        putResourceKey(resourceMap, resourceKey, entry.getValue());
                        resourceKeySet.add(resourceKey);
                    }
                    formResObject.addCustomResource(resourceKeySet);
                } else {
                    if (isXmlNotEmpty(localeXml)) {
                        formResObject.addXmlLangList(localeEntry.getKey());
                    }
                }
            }
        }
        createInheritFormResObject(formResObject, tempMetaData.getType(), tempMetaData.getAppNumber(),
                tempMetaData.getMasterId());
    }

    /**
     * For rows of type "2" with a master id, attaches formResObject to the master's object in the
     * account map. A placeholder is created for the master if it is missing. Other types are left
     * unlinked.
     */
    private void createInheritFormResObject(FormResObject formResObject, String type, String appNumber,
                                            String masterId) {
        FormResObject tempResObject;
        Map<String, FormResObject> formResObjectMap = getFormResObjectMap(appNumber);
        if ("2".equals(type) && masterId != null && !masterId.isEmpty()) {
            String clearId = getClearId(masterId);
            tempResObject = formResObjectMap.get(clearId);
            if (tempResObject == null) {
                tempResObject = new FormResObject(masterId);
                tempResObject.setAppNumber(appNumber);
                tempResObject.setFormClearId(clearId);
                formResObjectMap.put(clearId, tempResObject);
            }
            tempResObject.addExtendFormResObject(formResObject);
        }
    }

    /**
     * Reuses the cached object for the clear id when present. Otherwise it adopts a placeholder
     * from inheritList with the same raw id, or creates a new one, then fills it and registers it.
     */
    private FormResObject createFormResObject(String appNumber, String formId, String isv,
                                              List<FormResObject> inheritList) {
        FormResObject formResObject;
        String formClearId = getClearId(formId);
        Map<String, FormResObject> formResObjectMap = getFormResObjectMap(appNumber);
        formResObject = formResObjectMap.get(formClearId);
        if (formResObject == null) {
            for (FormResObject inhFormResObject : inheritList) {
                if (formId.equals(inhFormResObject.getFormId())) {
                    formResObject = inhFormResObject;
                    break;
                }
            }
            if (formResObject == null) {
                formResObject = new AbstractMetadataResourceProvider.FormResObject(formId);
            }
            formResObject.setAppNumber(appNumber);
            formResObject.setFormClearId(formClearId);
            formResObject.setInheritSorted(inheritList);
            formResObject.setIsv(isv);
            formResObjectMap.put(formClearId, formResObject);
        } else {
            // An existing object keeps its ancestor list unless that list is empty, while its ISV
            // and app number are always overwritten.
            if (formResObject.getInheritSorted().isEmpty()) {
                formResObject.setInheritSorted(inheritList);
            }
            formResObject.setIsv(isv);
            formResObject.setAppNumber(appNumber);
        }
        return formResObject;
    }

    // 缓存数量超过上限时，直接从数据库查询资源
    private String loadCustomResource(String resourceId, String locale) {
        // Fallback used when the cache is over its limit. Each table is scanned for the locale and
        // its "_J" variant, and the first map containing the id answers.
        try {
            SqlBuilder formSqlBuilder = new SqlBuilder();
            String[] params = new String[]{locale, locale + "_J"};
            formSqlBuilder
                    .append("select B.FLOCALEID, B.FDATA from T_META_FORMDESIGN A INNER JOIN T_META_FORMDESIGN_L B "
                            + "ON A.FID = B.FID WHERE ")
                    .appendIn("B.FLOCALEID", params);
            String tempLocaleXml = DB.query(DBRoute.meta, formSqlBuilder, rs -> {
                String localeXml = null;
                String localeId;
                while (rs.next()) {
                    localeId = rs.getString(1);
                    // Keeps the first plain row unless a "_J" row comes along. The result is the
                    // last "_J" row if any exists, else the first plain row.
                    if (!localeId.endsWith("_J") && localeXml != null) {
                        continue;
                    }
                    localeXml = rs.getString(2);
                }
                return localeXml;
            });
            // XML data is skipped in favour of the entity table. JSON data answers only if it
            // contains the requested id.
            if (!isXML(tempLocaleXml)) {
                @SuppressWarnings("unchecked")
                Map<String, String> resMap = SerializationUtils.fromJsonString(tempLocaleXml, Map.class);
                if (resMap.containsKey(resourceId)) {

                    return resMap.get(resourceId);
                }
            }
            SqlBuilder entitySqlBuilder = new SqlBuilder();
            entitySqlBuilder
                    .append("select B.FLOCALEID, B.FDATA from T_META_FORMDESIGN A INNER JOIN T_META_ENTITYDESIGN_L B "
                            + "ON A.FID = B.FID WHERE ")
                    .appendIn("B.FLOCALEID", params);
            tempLocaleXml = DB.query(DBRoute.meta, entitySqlBuilder, rs -> {
                String localeXml = null;
                String localeId;
                while (rs.next()) {
                    localeId = rs.getString(1);
                    if (!localeId.endsWith("_J") && localeXml != null) {
                        continue;
                    }
                    localeXml = rs.getString(2);
                }
                return localeXml;
            });
            // XML entity data gives null. Otherwise the JSON map is asked for the id, and a
            // missing key gives null.
            if (isXML(tempLocaleXml)) {
                return null;
            }
            @SuppressWarnings("unchecked")
            Map<String, String> resMap = SerializationUtils.fromJsonString(tempLocaleXml, Map.class);
            return resMap.get(resourceId);
        } catch (Exception e) {
            log.error("loading meta resource error(T_META_FORMDESIGN_L table).", e);
        }
        return null;
    }

    /**
     * Converts a form's XML-format texts to JSON through the reflectively loaded converter. It
     * registers any forms the converter reports and puts their texts into the app/locale custom
     * map.
     */
    private void handleFirstLoad(String appNumber, FormResObject formResObject, String localeId) {
        String formId = formResObject.getFormId();
        try {
            Set<String> formIds = acctIdAppFormIdMap.get(getCacheKey(appNumber));
            if (formIds == null) {
                // Makes sure the app and locale are loaded, so the account form map and the custom
                // map exist before they are used.
                loadResourceDataCache(appNumber, localeId);
            }
            Map<String, FormResObject> formResObjectMap = acctIdFormResObjectMap2.get(getAcctId());
            Method langXmlToJsonMethod = getServiceMethod();
            // A new converter instance is created on every call; only the constructor and method
            // handles are cached.
            Object instance = getServiceConstructor().newInstance();
            @SuppressWarnings("unchecked")
            Map<String, List<MetaLangResObject>> res = (Map) langXmlToJsonMethod.invoke(instance, appNumber, formId,
                    localeId);
            Map<ResourceKey, String> customMap = getCustomResMap(appNumber, localeId);
            // The result maps a form id to its converted entries. Each entry carries an
            // inheritance path, an ISV and a JSON text map.
            for (Entry<String, List<MetaLangResObject>> entry : res.entrySet()) { // 逐个处理返回的表单资源

                String retFormId = entry.getKey(); //  子实体的id
                String formClearId = getClearId(retFormId);
                for (MetaLangResObject metaLangResObject : entry.getValue()) {
                    String inheritPath = metaLangResObject.getInheritPath(); // 父实体id路径
                    // Forms not yet in the account map are registered. Ancestors missing from that
                    // map are skipped with an info log rather than given placeholders.
                    if (!formResObjectMap.containsKey(formClearId)) {
                        formResObject = new AbstractMetadataResourceProvider.FormResObject(retFormId);
                        formResObject.setAppNumber(appNumber);
                        formResObject.setFormClearId(formClearId);
                        List<String> inheritIds = getInheritSorted(inheritPath);
                        List<FormResObject> inheritList = new ArrayList<>(3);
                        for (String inheritId : inheritIds) {
                            FormResObject parent = formResObjectMap.get(getClearId(inheritId)); // 获取父实体
                            if (parent == null) {
                                log.info(
                                        "The parent object cache does not exist when the resource is first loaded. appNumber:{},formId:{}. ",
                                        appNumber, formId);
                                continue;
                            }
                            inheritList.add(parent);
                        }
                        formResObject.setInheritSorted(inheritList);
                        formResObject.setIsv(metaLangResObject.getIsv());
                        formResObjectMap.put(formClearId, formResObject);
                    }
                    @SuppressWarnings("unchecked")
                    Map<String, String> resMap = SerializationUtils.fromJsonString(metaLangResObject.getData(),
                            Map.class);
                    // Converted texts are stored under the requested locale with their keys as
                    // returned by the converter. Null values become "".
                    for (Entry<String, String> resEntry : resMap.entrySet()) {
                        ResourceKey resourceKey = new ResourceKey(resEntry.getKey(), localeId);
                        putResourceKey(customMap, resourceKey, resEntry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            log.error("handleFirstLoad meta error. formId:" + formId, e);
        }
    }

    /**
     * Creates the app's form-id set if missing. That set is the marker that the app has been
     * loaded. The method always returns the account-wide form map; appNumber only decides which
     * marker is created.
     */
    private Map<String, FormResObject> getFormResObjectMap(String appNumber) {
        Set<String> formIds = acctIdAppFormIdMap.get(getCacheKey(appNumber));
        if (formIds == null) {
            formIds = ConcurrentHashMap.newKeySet();
            acctIdAppFormIdMap.put(getCacheKey(appNumber), formIds);
        }
        Map<String, FormResObject> formResObjectMap = acctIdFormResObjectMap2.get(getAcctId());
        if (formResObjectMap == null) {
            formResObjectMap = new ConcurrentHashMap<>(16);
            acctIdFormResObjectMap2.put(getAcctId(), formResObjectMap);
        }
        return formResObjectMap;
    }

    private void checkFileResUpdate(String appNumber, Locale locale) {
        Long fileResVersionCheckTime = fileResVersionCheckTimeMap.get(appNumber);
        // The first call for an app only records the time. Version comparison starts after the
        // first ten-minute window.
        if (fileResVersionCheckTime == null || fileResVersionCheckTime == 0) {
            fileResVersionCheckTime = System.currentTimeMillis();
            fileResVersionCheckTimeMap.put(appNumber, fileResVersionCheckTime);
            return;
        }
        // Inside the window nothing is checked. Outside it the timestamp is renewed before the
        // services are asked.
        if (fileResVersionCheckTime + FILE_RES_VERSION_CHECK_TIME > System.currentTimeMillis()) {
            return;
        }
        fileResVersionCheckTimeMap.put(appNumber, System.currentTimeMillis());

        IInteService inteService = ServiceFactory.getService(IInteService.class);
        long resourceVer = inteService.getLastestMultiLangPackageInstallTime();
        long resUpdateTime = loadServiceUpdateTime();
        Long ver = fileResVersionMap.get(getCacheKey(appNumber));
        // With no stored version yet, the current sum is stored and nothing is cleared.
        if (ver == null) {
            ver = resourceVer + resUpdateTime;
            fileResVersionMap.put(getCacheKey(appNumber), ver);
        }
        // Stored 1000 with install time 1500 and update time 0 gives 1500 ≠ 1000. The new sum is
        // stored and the app's file cache is cleared for this locale.
        if (ver.longValue() != resourceVer + resUpdateTime) {
            fileResVersionMap.put(getCacheKey(appNumber), resourceVer + resUpdateTime);
            clearFileResCache(appNumber, locale);
        }
    }

    /**
     * Hook added to the package install time in the version sum. The base contributes 0.
     */
    protected long loadServiceUpdateTime() {
        return 0L;
    }

    private boolean disableFirstLoadXml() {
        // Defaults to false, so the XML first-load conversion runs unless the property is set to
        // true.
        return Boolean.parseBoolean(System.getProperty(DISABLE_FIRST_LOAD_XML, "false")) ? true : false;
    }

    // 默认上限5000000条
    private int getCustomCacheLimitSize() {
        // A value that is not an integer makes parseInt throw, and the lookup that asked for the
        // limit fails with it.
        return Integer.parseInt(System.getProperty(CUSTOM_LANG_CACHE_LIMIT, "5000000"));
    }

    /**
     * 按缓存的应用数量动态计算每个应用的缓存上限
     */
    @SuppressWarnings("unused")
    private int getCustomCacheLimitSize(String appNumber) {
        // Spreads the total over cached apps with a floor of 100000. Total 5000000 with 20 apps
        // gives 250000; with 100 apps it gives 50000, raised to 100000; with no apps it gives
        // 500000.
        int total = getCustomCacheLimitSize();
        if (acctIdCustomResourceMap.size() == 0) {
            return total / 10;
        }
        int per = total / acctIdCustomResourceMap.size();
        if (per > 100000) {
            return per;
        }
        return 100000;

    }

    private boolean isXML(String localeXml) {
        // Null or blank is not XML. Otherwise only leading space characters are skipped, not tabs
        // or newlines, and the first other character must be '<'. "  <a/>" is XML and "{...}" is
        // not.
        if (StringUtils.isBlank(localeXml)) {
            return false;
        }
        int index = 0;
        while (index < localeXml.length() && localeXml.charAt(index) == ' ') {
            index++;
        }
        return localeXml.charAt(index) == '<' ? true : false;
    }

    private String[] getLangs() {
        List<String> langs = new ArrayList<>(3);
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        List<EnabledLang> languages = inteService.getEnabledLang();
        if (null != languages && !languages.isEmpty()) {
            for (EnabledLang lang : languages) {
                // Blank language numbers are skipped.
                if (!StringUtils.isNotBlank(lang.getNumber())) {
                    continue;
                }
                // Two-letter numbers are lowercased ("EN" becomes "en"). Longer ones such as
                // "zh_CN" are kept as they are.
                if (lang.getNumber().length() == 2) {
                    langs.add(lang.getNumber().toLowerCase());
                } else {
                    langs.add(lang.getNumber());
                }
            }
        }
        return langs.toArray(new String[]{});
    }

    private static String getCacheKey(String baseName) {
        // Cluster "c1", account "100" and app "app1" give "c1.100.app1".
        return getAcctId() + '.' + baseName;
    }

    private static String getAcctId() {
        // Needs a RequestContext on the current thread; every cache key depends on its account id.
        return new StringBuilder(64).append(Instance.getClusterName()).append('.')
                .append(RequestContext.get().getAccountId()).toString();
    }

    private static String getClearId(String id) {
        // Makes an id usable as a dot-separated key prefix. "a+b/c=" becomes "a_1_b_2_c_".
        return id.replace("=", "_").replace("+", "_1_").replace("/", "_2_");
    }

    private static String getRestoreId(String id) {
        // Reverses getClearId: "_2_" first, then "_1_", then every remaining "_" becomes "=".
        // "a_1_b_2_c_" becomes "a+b/c=".
        return id.replace("_2_", "/").replace("_1_", "+").replace("_", "=");
    }

    protected static String getLocaleId(Locale locale) {
        //如:locale的id：in_ID -> id_ID
        String localeId = locale.toString();
        // The JDK may report Indonesian as in_ID. It is mapped, ignoring case, to the id_ID key
        // used in the resource tables.
        if ("in_ID".equalsIgnoreCase(localeId)) {
            return "id_ID";
        }
        return localeId;
    }

    @Override
    public void close() {
        // Only the instance manager and lock map are released. Static caches stay for other
        // providers.
        try {
            dbMetaResourceCacheManager.close();
        } catch (Exception e) {
            log.error("Error closing DBMetaResourceCacheManager", e);
        }
        locks.clear();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> execDetector(DetectorParams params) {
        // Diagnostic report in insertion order: file text, cached DB text, then a step-by-step
        // rerun of the database passes for one resource id. Keys are repeated titles, so a later
        // entry with the same title replaces an earlier one.
        Map<String, Object> retMap = new LinkedHashMap<>(16);
        // All four inputs come from the detector's custom parameters. A missing one arrives as
        // null.
        String baseName = (String) params.getCustomParams().get("baseName");
        String resourceId = (String) params.getCustomParams().get("resourceId");
        String localeId = (String) params.getCustomParams().get("localeId");
        String isvId = (String) params.getCustomParams().get("isvId");

        try {

            String resId = baseName + "." + resourceId;
            // 1根据resourceId
            ResourceKey resourceKey = new ResourceKey(resId, localeId);

            // 2 从文件get
            String str = getResourceString(isvId, baseName, resourceId, Lang.from(localeId).getLocale());
            retMap.put("getResourceFileString", str);
            ResourceDetector resourceDetector = new ResourceDetector();
            retMap.put("readResourceFileDetail", resourceDetector.resourceDetector(baseName, resourceId, isvId, Lang.from(localeId).getLocale()));

            // 3 从DB1.0 get
            String value = getCustomResourceString(baseName, resourceId, Lang.from(localeId).getLocale());
            retMap.put("getCustomResourceString", value);

            // Reading the custom map may trigger a full app load, as in a normal lookup.
            Map<ResourceKey, String> customMap = getCustomResMap(baseName, localeId);
            retMap.put("getDBResourceCache(getCustomResMap)", "resId:" + resId + " locale:" + localeId + " res:" + customMap.get(resourceKey));

            // 4 从DB1.0 load
            Map<String, FormResObject> inheritMap = new HashMap<>(6);
            // A resourceId without a dot throws here. The catch below records the message under
            // "execDetector".
            String formClearId = resourceId.substring(0, resourceId.indexOf('.'));
            String formId = AbstractMetadataResourceProvider.getRestoreId(formClearId);
            // 4.1 查询当前form的资源数据
            Map<String, TempMetaData> tempFormAllMetaDataMap = queryAppAllFormRes(baseName, localeId);
            outQueryFormResInfo(retMap, "queryAppAllFormRes", localeId, formId, tempFormAllMetaDataMap);

            Map<String, TempMetaData> tempEntityAllMetaDataMap = queryAppAllEntityRes(baseName, localeId);
            outQueryFormResInfo(retMap, "queryAppAllEntityRes", localeId, formId, tempEntityAllMetaDataMap);

            Set<String> outIdList = new HashSet<>(16);
            final Map<ResourceKey, String> resourceMap = new HashMap<>(16);
            for (Entry<String, TempMetaData> entry : tempFormAllMetaDataMap.entrySet()) {
                TempMetaData tempMetaData = entry.getValue();
                TempMetaData entryTempMetadata = tempEntityAllMetaDataMap.get(entry.getKey());
                if (entryTempMetadata != null) {
                    tempMetaData.addEntityData(localeId, entryTempMetadata.getEntityData(localeId));
                }
                outIdList.add(tempMetaData.getId());
                // Calls the same extraction as a real load, so this report also registers
                // FormResObjects in the shared account map.
                extractResData(inheritMap, resourceMap, tempMetaData);
            }

            String value2 = resourceMap.get(resourceKey);
            retMap.put("queryAppAllFormRes getCurrentFormRes", "formId:" + formId + " resId:" + resId + " locale:" + localeId + " res:" + value2);

            FormResObject formResObject = inheritMap.get(formClearId);
            if (formResObject == null) {
                retMap.put("formResObject", "null");
            } else {
                retMap.put("formResObject", SerializationUtils.toJsonString(formResObject));
            }

            // 4.2 查询当前form的父类资源数据
            Map<String, TempMetaData> tempParentFormMetaDataMap = queryAppAllParentFormRes(inheritMap, localeId);
            if (formResObject != null) { // 输出所有父表单信息

                List<FormResObject> list = formResObject.getInheritSorted();
                for (FormResObject formResObject1 : list) {
                    outQueryFormResInfo(retMap, "queryAppAllParentFormRes", localeId, formResObject1.getFormId(), tempParentFormMetaDataMap);
                }
            }

            Map<String, TempMetaData> tempParentEntityMetaDataMap = queryAppAllParentEntityRes(inheritMap, localeId);
            if (formResObject != null) { // 输出所有父表单信息

                List<FormResObject> list = formResObject.getInheritSorted();
                for (FormResObject formResObject1 : list) {
                    outQueryFormResInfo(retMap, "queryAppAllParentEntityRes", localeId, formResObject1.getFormId(), tempParentEntityMetaDataMap);
                }
            }

            // Repeats the ancestor pass, also changing the shared map, so the report shows whether
            // ancestors supply the text.
            for (Entry<String, TempMetaData> entry : tempParentFormMetaDataMap.entrySet()) {
                TempMetaData tempMetaData = entry.getValue();
                TempMetaData entityTempMetaData = tempParentEntityMetaDataMap.get(entry.getKey());
                if (entityTempMetaData != null) {
                    tempMetaData.addEntityData(localeId, entityTempMetaData.getEntityData(localeId));
                }
                List<FormResObject> parentFormResObjectList = new ArrayList<>(6);
                FormResObject tempFormResObject = inheritMap.get(tempMetaData.getId());
                if (tempFormResObject != null) {
                    tempFormResObject.setAppNumber(tempMetaData.getAppNumber());
                    tempFormResObject.setIsv(tempMetaData.getIsv());
                    tempFormResObject.setFormClearId(getClearId(tempFormResObject.getFormId()));
                    String inheritPath = tempMetaData.getInheritPath();
                    List<String> inheritSorted = getInheritSorted(inheritPath);
                    Map<String, FormResObject> cacheFormResObjectMap = getFormResObjectMap(tempMetaData.getAppNumber());
                    for (String inheritId : inheritSorted) {
                        FormResObject parent = inheritMap.get(inheritId);
                        String inheritClearId = getClearId(inheritId);
                        if (parent == null) {
                            parent = cacheFormResObjectMap.get(inheritClearId);
                        }
                        if (parent == null) {
                            parent = new FormResObject(inheritId);
                            parent.setFormClearId(inheritClearId);
                            inheritMap.put(inheritId, parent);
                            cacheFormResObjectMap.put(inheritClearId, parent); // 缓存语言包资源
                        }
                        parentFormResObjectList.add(parent);
                    }
                    tempFormResObject.setInheritSorted(parentFormResObjectList);
                    cacheFormResObjectMap.put(tempFormResObject.formClearId, tempFormResObject);
                }
                outIdList.add(tempMetaData.getId());
                readResultSet(parentFormResObjectList, tempMetaData, resourceMap);
            }

            String value3 = resourceMap.get(resourceKey);
            retMap.put("queryAppAllParentFormRes getCurrentFormRes",
                    "formId:" + formId + " resId:" + resId + " locale:" + localeId + " res:" + value3);

            FormResObject formResObject2 = inheritMap.get(formClearId);
            if (formResObject2 == null) {
                retMap.put("formResObject", "null");
            } else {
                retMap.put("formResObject", SerializationUtils.toJsonString(formResObject2));
            }

            // 4.3 查询当前form的扩展类资源数据
            Map<String, String> extAppMap = new HashMap<>(16);

            // Extension forms are found through every id collected above, including the ancestor
            // ids added in the previous step.
            Map<String, TempMetaData> tempAppAllExtFormMetaMap = queryAppAllExtFormRes(outIdList, localeId, extAppMap);
            if (formResObject2 != null) { // 输出所有扩展表单信息

                List<FormResObject> list = formResObject2.getExtendFormResObjects();
                for (FormResObject formResObject1 : list) {
                    outQueryFormResInfo(retMap, "queryAppAllExtFormRes", localeId, formResObject1.getFormId(), tempAppAllExtFormMetaMap);
                }
            } else {
                outQueryFormResInfo(retMap, "queryAppAllExtFormRes", localeId, formId, tempAppAllExtFormMetaMap);
            }

            Map<String, TempMetaData> tempAppAllExtEntityMetaMap = queryAppAllExtEntityRes(outIdList, localeId,
                    extAppMap);
            if (formResObject2 != null) { // 输出所有扩展表单信息

                List<FormResObject> list = formResObject2.getExtendFormResObjects();
                for (FormResObject formResObject1 : list) {
                    outQueryFormResInfo(retMap, "queryAppAllExtEntityRes", localeId, formResObject1.getFormId(), tempAppAllExtEntityMetaMap);
                }
            } else {
                outQueryFormResInfo(retMap, "queryAppAllExtEntityRes", localeId, formId, tempAppAllExtEntityMetaMap);
            }

        } catch (Exception e) {
            // Any failure ends the report early; entries added before it remain.
            retMap.put("execDetector", e.getMessage());
        }
        return retMap;
    }

    /**
     * Adds one summary line when the form is found: map size, id, app, inheritance path with
     * commas shown as "->", and the number of locale entries.
     */
    private void outQueryFormResInfo(Map<String, Object> retMap, String infoTitle, String localeId, String formId,
                                     Map<String, TempMetaData> tempMetaDataMap) {
        TempMetaData tempMetaData = getTempMetaData(tempMetaDataMap, formId);
        if (tempMetaData != null) {
            int dataSize = tempMetaData.getData() == null ? 0 : tempMetaData.getData().size();
            retMap.put(infoTitle,
                    "size:" + tempMetaDataMap.size() + " formId:" + tempMetaData.getId() + " locale:" + localeId
                            + " appId:" + tempMetaData.getAppNumber() + " inh:"
                            + tempMetaData.getInheritPath().replace(",", "->") + " res.size:" + String.valueOf(dataSize));
        }
    }

    private TempMetaData getTempMetaData(Map<String, TempMetaData> tempMetaDataMap, String formId) {
        // Looks up the bare formId first, then formId + ".en_US". The maps it is given are
        // keyed by form FID, so a miss adds no line.
        TempMetaData tempFormMetaData = tempMetaDataMap.get(formId);
        if (null == tempFormMetaData) {
            tempFormMetaData = tempMetaDataMap.get(formId + ".en_US");
        }
        return tempFormMetaData;
    }

    private void outDebugLog(String msg, Object... params) {
        // The system property raises these messages from debug to info level without changing the
        // logger configuration.
        if (isOutDebugLog()) {
            log.info(msg, params);
        } else {
            log.debug(msg, params);
        }
    }

    private boolean isOutDebugLog() {
        return "true".equals(System.getProperty("kd.meta_multi_lang.resources_provider_outlog"));
    }

    /**
     * Holds one queried form row with its metadata and its form-level and entity-level texts per
     * locale, until it is turned into a FormResObject.
     */
    private static class TempMetaData {
        private String id;
        private String isv;
        private String inheritPath;
        private Map<String, String> langFormDataMap = new HashMap<>(2);
        private Map<String, String> langEntityDataMap = new HashMap<>(2);
        private String type;
        private String masterId;
        private String appNumber;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIsv() {
            return isv;
        }

        public void setIsv(String isv) {
            this.isv = isv;
        }

        public String getInheritPath() {
            return inheritPath;
        }

        public void setInheritPath(String inheritPath) {
            this.inheritPath = inheritPath;
        }

        /**
         * Merges both text kinds per locale, form text first. Form "A" and entity "B" for en_US
         * give {en_US: [A, B]}; entity text alone gives a one-element list.
         */
        public Map<String, List<String>> getData() {

            Map<String, List<String>> data = new HashMap<>(2);
            for (String localeId : langFormDataMap.keySet()) {
                List<String> localeData = new ArrayList<>(2);
                localeData.add(langFormDataMap.get(localeId));
                data.put(localeId, localeData);
            }
            for (String localeId : langEntityDataMap.keySet()) {
                List<String> localeData = data.get(localeId);
                if (localeData == null) {
                    localeData = new ArrayList<>(2);
                    data.put(localeId, localeData);
                }
                localeData.add(langEntityDataMap.get(localeId));
            }
            return data;
        }

        public String getFormData(String localeId) {
            return langFormDataMap.get(localeId);
        }

        public void addFormData(String localeId, String data) {
            langFormDataMap.put(localeId, data);
        }

        public String getEntityData(String localeId) {
            return langEntityDataMap.get(localeId);
        }

        public void addEntityData(String localeId, String data) {
            langEntityDataMap.put(localeId, data);
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMasterId() {
            return masterId;
        }

        public void setMasterId(String masterId) {
            this.masterId = masterId;
        }

        public String getAppNumber() {
            return appNumber;
        }

        public void setAppNumber(String appNumber) {
            this.appNumber = appNumber;
        }
    }

    /**
     * Node of the form graph kept in the account map. It holds ancestors from farthest to nearest,
     * extension forms that point at it, the custom text keys it supplied, and the locales whose
     * data is still XML.
     */
    static class FormResObject {
        private String appNumber;
        private final String formId;
        private String formClearId;
        private String isv;
        /**
         * 排序过的继承表单对象集，由远及近
         */
        private List<FormResObject> inheritSorted = new ArrayList<>(6);
        /**
         * 排序过的继承表单clearId集，由远及近
         */
        private List<String> inheritClearIdSorted = new ArrayList<>(6);
        /**
         * 排序过的继承表单id集，由远及近
         */
        private List<String> resInheritIds = new ArrayList<>(6);
        /**
         * 继承当前表单对象的扩展表单对象集
         */
        private final List<FormResObject> extendFormResObjects = new ArrayList<>(6);
        /**
         * 每个表单资源对象的自定义多语言资源cache集合
         */
        private Set<ResourceKey> customResourceKeys = new HashSet<>(6);
        /**
         * Taken by addXmlLangList and removeLangList around changes to xmlLangList.
         */
        private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        private List<String> xmlLangList = new ArrayList<>(6);

        public FormResObject(String formId) {
            this.formId = formId;
        }

        public final String getFormId() {
            return formId;
        }

        public final String getFormClearId() {
            return formClearId;
        }

        public void setFormClearId(String formClearId) {
            this.formClearId = formClearId;
        }

        public final String getIsv() {
            return isv;
        }

        public void setIsv(String isv) {
            this.isv = isv;
        }

        public final String getAppNumber() {
            return appNumber;
        }

        public void setAppNumber(String appNumber) {
            this.appNumber = appNumber;
        }

        public final Set<ResourceKey> getCustomResourceKeys() {
            return Collections.unmodifiableSet(customResourceKeys);
        }

        /**
         * Shared sentinel for "form has no resources". Callers compare it by identity, so it must
         * never be replaced or filled.
         */
        public static final FormResObject EMPTY = new FormResObject("");

        /**
         * 获取所有的继承表单按继承顺序
         */
        public List<FormResObject> getInheritSorted() {
            return Collections.unmodifiableList(inheritSorted);
        }

        /**
         * 设置继承表单
         */
        public void setInheritSorted(List<FormResObject> inheritSorted) {
            // Keeps the given list itself and appends to the clear-id and raw-id lists without
            // resetting them, so every call adds more entries.
            this.inheritSorted = inheritSorted;
            for (FormResObject formResObject : inheritSorted) {
                inheritClearIdSorted.add(getClearId(formResObject.getFormId()));
                resInheritIds.add(formResObject.getFormId());
            }
        }

        /**
         * 获取指定父类
         */
        public FormResObject getParent(String parentId) {
            // Linear search by raw form id, returning null when no ancestor matches.
            for (FormResObject formResObject : inheritSorted) {
                if (formResObject.getFormId().equals(parentId)) {
                    return formResObject;
                }
            }
            return null;
        }

        /**
         * 获取扩展表单对象集
         */
        public List<FormResObject> getExtendFormResObjects() {
            return Collections.unmodifiableList(extendFormResObjects);
        }

        public void addExtendFormResObject(FormResObject formResObject) {
            // FormResObject does not override equals, so contains compares identity and the same
            // object is never linked twice.
            if (!extendFormResObjects.contains(formResObject)) {
                extendFormResObjects.add(formResObject);
            }
        }

        public void addCustomResource(Set<ResourceKey> customResourceSet) {
            customResourceKeys.addAll(customResourceSet);
        }

        /**
         * Called after the XML first-load so the conversion does not run again for this locale.
         */
        public void removeLangList(String lang) {
            lock.writeLock().lock();
            try {
                if (lang != null && xmlLangList.contains(lang)) {
                    xmlLangList.remove(lang);
                }
            } finally {
                lock.writeLock().unlock();
            }
        }

        /**
         * Exact, case-sensitive match against the locales recorded by addXmlLangList.
         */
        public boolean IsXml(String lang) {
            lock.readLock().lock();
            try {
                for (String l : xmlLangList) {
                    if (l.equals(lang)) {
                        return true;
                    }
                }
                return false;
            } finally {
                lock.readLock().unlock();
            }
        }

        public void addXmlLangList(String lang) {
            lock.writeLock().lock();
            try {
                if (lang != null && !xmlLangList.contains(lang)) {
                    xmlLangList.add(lang);
                }
            } finally {
                lock.writeLock().unlock();
            }

        }
    }

    /**
     * Map key made of resource id and locale. Both are interned so the many repeated ids across
     * forms share one string each.
     */
    static class ResourceKey {

        private final String resourceId;
        private final String localeId;

        @SuppressWarnings({"unused", "RedundantSuppression"})
        String getResourceId() {
            return resourceId;
        }

        public ResourceKey(String resourceId, String localeId) {
            // intern() on a null argument throws NullPointerException, so both parts must be
            // non-null.
            this.resourceId = resourceId.intern();
            this.localeId = localeId.intern();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if (o == null)
                return false;

            if (o instanceof ResourceKey) {
                ResourceKey obj = (ResourceKey) o;
                // Equal only when both resource id and locale match; hashCode uses the same two
                // fields, so equal keys hash alike.
                return obj.resourceId.equals(this.resourceId) && obj.localeId.equals(this.localeId);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(resourceId, localeId);
        }

    }
}
