/*
 * Builds multilingual resource data for form and entity metadata from the metadata database.
 * getResPathByApp gathers an app's metadata together with metadata from its extension apps, the
 * parents named in each inherit path, and the extensions of all of these. It then turns them into
 * a MetaResourcePath per clear id, listing every resource that contributes to that form. The
 * getResource overloads read per-locale rows from two language tables and merge their JSON into
 * one key-value map per form. Rows stored as XML instead go through a reflectively loaded
 * converter. Results are filtered by ISV according to tenant properties and the tenant's env.type.
 */
package kd.bos.entity.meta.resource.db;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.meta.resource.MetaLangResObject;
import kd.bos.entity.meta.resource.MetaResourcePath;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.session.SystemPropertyUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 读取多语言资源结构
 * <ul>
 *     <li>1.{@link #getResPathByApp(String)}获取应用下所有元数据对应的资源路径</li>
 *     <li>2.{@link #getResource(String, String)}获取表单（实体）对应的多语言key-value</li>
 *     <li>3.{@link #getResource(String[], String)}批量获取表单（实体）对应的多语言key-value</li>
 * </ul>
 */
class MetaDBResourceReader {

    private static final Log log = LogFactory.getLog(MetaDBResourceReader.class);
    /**
     * Class name resolved with Class.forName on first use; readLangXmlToJson on this class turns
     * XML language data into JSON resource objects.
     */
    private static final String METADATA_LANG_XML_TO_JSON = "kd.bos.metadata.lang.LangXmlToJson";
    /**
     * JVM system property; when it parses as true, XML-format language rows are ignored and
     * contribute nothing.
     */
    private static final String DISABLE_FIRST_LOAD_XML = "kd.meta_lang.db_resources.disable_load_xml";
    /**
     * 反射获取类信息并初始化
     */
    private static volatile Constructor<?> langXmlToJsonConstructor;
    /**
     * Both reflective handles are filled together under INIT_LOCK; volatile lets the unlocked null
     * checks in getServiceMethod see a completed publish.
     */
    private static volatile Method getLangXmlToJson;
    /**
     * Guards the one-time lookup of the converter constructor and method.
     */
    private static final Object INIT_LOCK = new Object();

    private static String[] exceptedIsv = {"kingdee"};

    /**
     * 获取应用编码下所有元数据
     *
     * @param appNumber 应用编码
     * @return map<元数据clearId，资源路径> 资源路径包含关系
     */
    Map<String, MetaResourcePath> getResPathByApp(String appNumber) {
        /**
         * 存储查询出来的Id，用于后续查询扩展数据
         */
        Set<String> extIdList = new HashSet<>(16);

        //所有元数据，包括当前应用、其inherit及ext数据
        Map<String, TempMetaData> allMetaDataMap = new HashMap<>();

        //一、当前应用对应的元数据
        Map<String, TempMetaData> metaDataMap = loadAppAllData(appNumber, null, extIdList);
        // loadAppAllData returns an empty map rather than null for a blank app number, so that
        // case still goes on and yields an empty result.
        if (metaDataMap == null) {
            return Collections.emptyMap();
        }
        // allMetaDataMap is keyed by raw metadata id; parents and extensions loaded later
        // overwrite any equal id.
        allMetaDataMap.putAll(metaDataMap);

        //二、应用对应的所有元数据inherit的父元数据数据
        //2.1 获取父元数据的id列表
        //父多语言数据id列表
        Set<String> parentIdSet = new HashSet<>(16);
        // Every comma-separated id in each inherit path is collected, so parents are loaded in one
        // query rather than one per form.
        for (TempMetaData tempMetaData : metaDataMap.values()) {
            //【同应用的数据】合并parentIdSet
            Set<String> inheritIdSet = this.getInheritSorted(tempMetaData.getInheritPath());
            //本应用的parentId
            parentIdSet.addAll(inheritIdSet);
        }

        //2.2 加载inherit对应的所有元数据
        if (!parentIdSet.isEmpty()) {
            // Parent ids are appended to extIdList here as well, so the extension query that
            // follows also finds extensions of inherited parents.
            Map<String, TempMetaData> parentMetaDataMap = loadParentData(parentIdSet, null, extIdList);
            allMetaDataMap.putAll(parentMetaDataMap);
        }

        //三、当前应用对应的所有扩展元数据
        //3.1 获取扩展元数据,包括inherit的parent元数据
        Map<String, TempMetaData> extMetaDataMap = new HashMap<>(16);
        // extIdList is empty only when the app and its extension apps have no metadata at all.
        if (!extIdList.isEmpty()) {
            // No locale is passed, so only the main metadata rows are read and no language data is
            // loaded into these objects.
            extMetaDataMap = loadExtData(extIdList, null);
            allMetaDataMap.putAll(extMetaDataMap);
        }

        // Keyed by clear id, while allMetaDataMap and inherit paths use raw ids; getClearId is
        // applied only when building keys and resource paths.
        Map<String, MetaResourcePath> resPathMap = new HashMap<>(16);
        // Extensions and parents loaded above also get their own entry, because the loop runs over
        // all collected metadata.
        for (TempMetaData tempMetaData : allMetaDataMap.values()) {
            MetaResourcePath metaResPath = new MetaResourcePath(appNumber, tempMetaData.getId(), tempMetaData.getIsv(), tempMetaData.getMasterId());
            String inheritPath = tempMetaData.getInheritPath();
            // Metadata without an inherit path gets a path object holding only itself, and none of
            // its extension paths are added.
            if (inheritPath == null || inheritPath.isEmpty()) {
                resPathMap.put(getClearId(tempMetaData.getId()), metaResPath);
                continue;
            }
            // Example: inherit path "P1,P2" is walked P2 first, then P1, so the added paths run
            // P2's extensions, P2, P1's extensions, P1.
            String[] parentIds = inheritPath.split(",");
            for (int i = parentIds.length - 1; i >= 0; i--) {
                String parentId = parentIds[i];
                // Parents that were not found in the database are skipped silently.
                TempMetaData parent = allMetaDataMap.get(parentId);
                if (parent != null) {
                    // Extensions are matched by their FPARENTID against this parent's raw id.
                    List<TempMetaData> extMetaDataList = findExtensions(extMetaDataMap, parentId);
                    for (TempMetaData extMetaData : extMetaDataList) {
                        // 异常数据，inherit的父可能是自身
                        if (!tempMetaData.getId().equals(extMetaData.getId())) {
                            // 添加扩展资源的路径
                            metaResPath.addResPath(extMetaData.getAppNumber(), getClearId(extMetaData.getId()));
                        }
                    }
                    // 添加继承资源的路径
                    metaResPath.addResPath(parent.getAppNumber(), getClearId(parent.getId()));

                }
            }
            //添加当前要加载的资源的路径
            resPathMap.put(getClearId(tempMetaData.getId()), metaResPath);
        }

        // Returns one entry per loaded metadata id, including parents and extensions outside the
        // requested app.
        return resPathMap;
    }

    /**
     * 全量加载表单（实体）对应的多语言key-value
     * <ul>
     *     <li>A.loadMetaData(formId, lang)获取当前表单数据</li>
     *     <li>B.过滤不允许加载的元数据</li>
     *     <li>C.合并多语言数据，返回多语言key-value</li>
     * </ul>
     *
     * @param formId 表单id
     * @param langId 语言ID
     * @return 多语言key-value数据
     */
    Map<String, String> getResource(String formId, String langId) {

        //根据语言ID转换成语言标识
        String localeId = Lang.from(langId).toString();
        // 一、查询当前表单数据
        TempMetaData metaData = loadMetaData(formId, localeId);
        // No row for the form, a filtered ISV, or no language rows for the locale all give an
        // empty map instead of null.
        if (metaData == null || !allowedMeta(metaData) || metaData.getData() == null) {
            return Collections.emptyMap();
        }
        // Entity-table rows are merged before form-table rows in queryMetaData, so on a key
        // collision the form-table value put later wins.
        List<Tuple<String, Boolean>> localeList = metaData.getData();
        try {
            Map<String, String> map = new HashMap<>(16);
            // Later tuples overwrite keys from earlier ones through putAll.
            for (Tuple<String, Boolean> tuple : localeList) {
                // item2 is true when the row held non-empty XML; the whole form is then converted
                // through handleFirstLoad instead of parsing item1.
                if (tuple.item2) {
                    Map<String, String> resData = handleFirstLoad(metaData.appNumber, formId, localeId);
                    map.putAll(resData);
                } else {
                    // Non-XML rows are parsed as a JSON object of resource key to text.
                    Map<String, String> jsonMap = SerializationUtils.fromJsonString(tuple.item1, Map.class);
                    map.putAll(jsonMap);
                }
            }
            return map;
        } catch (Exception e) {
            // Any parse failure drops the whole form's map, including entries already merged from
            // earlier tuples.
            log.error("fromJsonString error. formId:" + metaData.getId() + ", langId:" + localeId, e);
        }
        return Collections.emptyMap();
    }

    /**
     * 批量全量加载表单（实体）对应的多语言key
     *
     * @param formIds 表单id列表
     * @param langId  语言ID
     * @return 多语言key
     */
    Map<String, Map<String, String>> getResource(String[] formIds, String langId) {
        // A null or empty array returns an immutable empty map; otherwise a mutable HashMap is
        // returned.
        if (formIds == null || formIds.length == 0) {
            return Collections.emptyMap();
        }

        //根据语言ID转换成语言标识
        String localeId = Lang.from(langId).toString();
        Map<String, Map<String, String>> result = new HashMap<>(16);

        // 一、查询当前表单数据
        Map<String, TempMetaData> tempMetaDataMap = queryMetaData(formIds, localeId);

        // 二、合并每个允许加载的表单的多语言数据
        for (String formId : formIds) {
            // Forms missing from the database, filtered by ISV, or without language rows get no
            // entry in the result at all.
            TempMetaData metaData = tempMetaDataMap.get(formId);
            if (metaData == null || !allowedMeta(metaData)) {
                continue;
            }
            List<Tuple<String, Boolean>> localeList = metaData.getData();
            if (localeList == null || localeList.isEmpty()) {
                continue;
            }
            try {
                Map<String, String> localeMap = new HashMap<>(2);
                for (Tuple<String, Boolean> tuple : localeList) {
                    // Same per-tuple handling as the single-form getResource, applied to each
                    // form.
                    if (tuple.item2) {
                        Map<String, String> resData = handleFirstLoad(metaData.appNumber, formId, localeId);
                        localeMap.putAll(resData);
                    } else {
                        Map<String, String> jsonMap = SerializationUtils.fromJsonString(tuple.item1, Map.class);
                        localeMap.putAll(jsonMap);
                    }
                }
                // A form is put only after all its tuples merged without error.
                result.put(formId, localeMap);
            } catch (Exception e) {
                // A failing form is logged and left out while the remaining forms are still
                // processed.
                log.error("fromJsonString error. formId:" + metaData.getId() + ", langId:" + localeId, e);
            }
        }
        return result;
    }

    /**
     * 加载资源自定义的基础资源名
     *
     * @param appNumber 应用编码
     * @param lang      语言对象
     * @return 基础资源名
     */
    String loadCustomResourceBaseName(String appNumber, Lang lang) {
        // Only a two-letter Lang name is accepted; for any other value the app number itself
        // serves as the base name.
        if (lang == null || lang.name().length() != 2) {
            // 语言ID无效返回应用编码
            return appNumber;
        }
        String path = null;
        // Runs in a new transaction of its own, separate from any transaction the caller has open.
        try (TXHandle ignored = TX.requiresNew()) {
            SqlBuilder sqlBuilder = new SqlBuilder();
            // Looks up the type '1' resource relation for this app and language on the sys route.
            sqlBuilder.append("select fresource from t_int_resource_rel where").append(" funique = ? and flocaleid = ? and ftype = '1'", new Object[]{appNumber, lang.name()});
            path = DB.query(DBRoute.of("sys"), sqlBuilder, (ResultSet rs) -> {
                // Only the first matching row is used; no row gives null.
                if (rs.next()) {
                    //fresource以 _ + 语言 结尾时去掉该后缀
                    String fresource = rs.getString("fresource");
                    if (fresource == null) {
                        return null;
                    }
                    // A stored name ending in "_" plus the locale text has that suffix removed so
                    // only the base name is returned.
                    if (fresource.endsWith("_" + lang.getLocale().toString())) {
                        return fresource.substring(0, fresource.length() - lang.name().length() - 1);
                    }
                    return fresource;
                }
                return null;
            });
        } catch (Exception e) {
            // Query errors are logged and null is returned, which differs from the app-number
            // result for an invalid language.
            log.error(e);
        }
        return path;
    }

    /**
     * Decides from the metadata's ISV and the current tenant settings whether its language data
     * may be returned.
     */
    private boolean allowedMeta(TempMetaData metaData) {
        String tenantId = RequestContext.get().getTenantId();
        List<String> exceptedIsvArray = new ArrayList<>(2);
        if (tenantId != null) {
            // Per-tenant comma-separated list; entries are compared as written, without trimming.
            String exceptedIsv = SystemPropertyUtils.getProptyByTenant("kd.meta_lang.custom_resources.except_isv", tenantId);
            if (exceptedIsv != null && !exceptedIsv.isEmpty()) {
                exceptedIsvArray.addAll(Arrays.asList(exceptedIsv.split(",")));
            }
        }

        // When the tenant list is set, it alone decides: example, list "a,b" rejects ISV "a" and
        // accepts ISV "c" even outside a dev environment.
        if (!exceptedIsvArray.isEmpty()) {
            return !exceptedIsvArray.contains(metaData.getIsv());
        }
        /**
         * 非开发环境过滤掉kingdee数据
         */
        if (!isDevEnv() && "kingdee".equals(metaData.getIsv())) {
            // Outside a dev environment, metadata carrying the hard-coded ISV value is skipped and
            // the skip is logged.
            log.info("env.type is not dev, kingdee developer resources not loading. metaData id:" + metaData.getId());
            return false;
        }
        return true;
    }

    /**
     * 查找metaData扩展的所有元数据(含inherit下的元数据)
     *
     * @param extMetaDataMap 元数据map
     * @param parentId       扩展元数据的父id
     * @return 扩展元数据列表
     */
    private List<TempMetaData> findExtensions(Map<String, TempMetaData> extMetaDataMap, String parentId) {
        // Scans every loaded extension, so the cost grows with the number of extensions times the
        // number of parents looked up.
        List<TempMetaData> extMetaDatas = new ArrayList<>(16);
        for (TempMetaData tempMetaData : extMetaDataMap.values()) {
            if (parentId.equals(tempMetaData.getParentId())) {
                // Inserting at index 0 reverses the map's iteration order among matching
                // extensions.
                extMetaDatas.add(0, tempMetaData);
            }
        }
        return extMetaDatas;
    }

    /**
     * 加载当前应用的所有表单及对应的多语言数据
     *
     * @param appNumber 应用编码
     * @param outIdList 输出的表单编码列表
     */
    private Map<String, TempMetaData> loadAppAllData(String appNumber, String localeId, Set<String> outIdList) {
        // A null or empty app number yields an empty map without touching the database.
        if (appNumber == null || appNumber.isEmpty()) {
            return Collections.emptyMap();
        }
        try {
            // 扩展应用的元数据需要一并查询出来
            List<String> appNumberList = queryExtAppNumbers(appNumber);
            // queryExtAppNumbers returns a mutable list, so the app itself is added after its
            // extension apps.
            appNumberList.add(appNumber);

            // 一.查询当前应用的所有表单数据
            Map<String, TempMetaData> tempMetaDataMap = queryAppAllMetaData(appNumberList, localeId);
            for (TempMetaData tempMetaData : tempMetaDataMap.values()) {
                // Records every loaded id so getResPathByApp can later query extensions whose
                // parent is any of these forms.
                outIdList.add(tempMetaData.getId());
            }
            return tempMetaDataMap;
        } catch (Exception e) {
            // Any failure, including database errors, is rethrown as KDException with the SQL
            // error code and the app number.
            throw new KDException(e, BosErrorCode.sQL, new Object[]{"loading meta resource error, appNumber:" + appNumber});
        }
    }

    /**
     * 查询扩展应用的编码
     */
    private List<String> queryExtAppNumbers(String appNumber) {
        Object[] params = new Object[]{appNumber};
        // Selects apps whose master is the app with this number, which are the extension apps; the
        // app itself is not returned.
        String sql = "SELECT FID, FNUMBER FROM T_META_BIZAPP WHERE FMASTERID in (SELECT FID FROM T_META_BIZAPP WHERE FNUMBER = ?)";
        List<String> appList = new ArrayList<>(3);
        // The row handler fills appList directly and returns null, so the query's return value is
        // unused.
        DB.query(DBRoute.meta, sql, params, rs -> {
            while (rs.next()) {
                appList.add(rs.getString("FNUMBER"));
            }
            return null;
        });
        return appList;
    }

    /**
     * 加载应用的元数据涉及的父元数据
     *
     * @param parentIdSet 父元数据id
     * @param outIdList   输出的表单编码列表
     */
    private Map<String, TempMetaData> loadParentData(Set<String> parentIdSet, String localeId, Set<String> outIdList) {
        try {
            // Loaded ids are added to outIdList, extending the caller's set of ids for the
            // extension lookup.
            Map<String, TempMetaData> tempMetaDataMap = queryParentData(parentIdSet, localeId);
            for (TempMetaData tempMetaData : tempMetaDataMap.values()) {
                outIdList.add(tempMetaData.getId());
            }
            return tempMetaDataMap;
        } catch (Exception e) {
            // Failures are rethrown as KDException with the SQL error code.
            throw new KDException(e, BosErrorCode.sQL, new Object[]{"loading meta resource parent data error"});
        }
    }

    /**
     * 加载应用的元数据涉及的扩展元数据
     *
     * @param extIdList 扩展元数据id
     */
    @SuppressWarnings("unchecked")
    private Map<String, TempMetaData> loadExtData(Set<String> extIdList, String localeId) {
        try {
            // Wraps any query failure in KDException with the SQL error code.
            return queryExtData(extIdList, localeId);
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.sQL, new Object[]{"loading meta resource ext data error"});
        }
    }

    /**
     * 加载当前元数据
     *
     * @param formId 元数据id
     * @param localeId 语言ID
     * @return 元数据，不存在时为null
     */
    @SuppressWarnings("unchecked")
    private TempMetaData loadMetaData(String formId, String localeId) {
        if (formId != null && !formId.isEmpty()) {
            try {
                // Uses the batch query with a single id and reads the result by that same raw id.
                Map<String, TempMetaData> metaDataMap = queryMetaData(new String[]{formId}, localeId);
                return metaDataMap.get(formId);
            } catch (Exception e) {
                throw new KDException(e, BosErrorCode.sQL, new Object[]{"loading meta resource error, formId:" + formId});
            }
        } else {
            // Null or empty form ids return null, which getResource treats as no resources.
            return null;
        }
    }

    /**
     * <ul>
     *   <li>1.兼容旧结构时xml格式数据转成JSON</li>
     * </ul>
     *
     * @param appNumber 应用编码
     * @param formId    元数据编码
     * @param localeId  语言ID
     * @return 多语言key-value
     */
    private Map<String, String> handleFirstLoad(String appNumber, String formId, String localeId) {
        // The property is read on every call, so changing it at runtime takes effect immediately.
        if (disableFirstLoadXml()) {
            return Collections.emptyMap();
        }
        Map<String, String> resMap = new HashMap<>(2);
        try {
            Method langXmlToJsonMethod = getServiceMethod();
            // A new converter instance is created per call through the cached no-argument
            // constructor.
            Object instance = getServiceConstructor().newInstance();
            // The converter returns lists of resource objects per key; each object's data is a
            // JSON map.
            Map<String, List<MetaLangResObject>> res = (Map<String, List<MetaLangResObject>>) langXmlToJsonMethod.invoke(instance, appNumber, formId, localeId);
            for (Map.Entry<String, List<MetaLangResObject>> entry : res.entrySet()) {
                for (MetaLangResObject metaLangResObject : entry.getValue()) {
                    // Maps from all entries are merged in iteration order, so later duplicate keys
                    // overwrite earlier ones.
                    resMap.putAll(SerializationUtils.fromJsonString(metaLangResObject.getData(), Map.class));
                }
            }
        } catch (Exception e) {
            // Errors, including a failed reflective lookup, are logged and whatever was merged
            // before the failure is returned.
            log.error("handleFirstLoad meta error. formId:" + formId, e);
        }
        return resMap;
    }

    /**
     * Double-checked lazy lookup of the converter class, constructor and readLangXmlToJson method.
     */
    private Method getServiceMethod() {
        // The unlocked check avoids taking the lock once both handles are set.
        if (getLangXmlToJson == null || langXmlToJsonConstructor == null) {
            synchronized (INIT_LOCK) {
                // Rechecked under the lock so that only one thread performs the reflective lookup.
                if (getLangXmlToJson == null || langXmlToJsonConstructor == null) {
                    try {
                        Class<?> resourceService = Class.forName(METADATA_LANG_XML_TO_JSON);
                        Constructor<?> constructor = resourceService.getDeclaredConstructor();
                        // setAccessible allows a non-public constructor and method to be used.
                        constructor.setAccessible(true);

                        Method method = resourceService.getDeclaredMethod("readLangXmlToJson", String.class, String.class, String.class);
                        method.setAccessible(true);

                        // Fields are assigned only after both lookups succeed, so a failure leaves
                        // both null and the next call retries.
                        langXmlToJsonConstructor = constructor;
                        getLangXmlToJson = method;
                    } catch (Exception e) {
                        log.error(METADATA_LANG_XML_TO_JSON + " instance error.", e);
                        // The runtime exception carries the app name and class name;
                        // handleFirstLoad catches and logs it.
                        throw new RuntimeException(String.format("%s: %s error.", Instance.getAppName(), METADATA_LANG_XML_TO_JSON), e);
                    }
                }
            }
        }
        return getLangXmlToJson;
    }

    /**
     * Returns the constructor, triggering the shared lookup when it has not been done yet.
     */
    private Constructor<?> getServiceConstructor() {
        if (langXmlToJsonConstructor == null) {
            getServiceMethod();
        }
        return langXmlToJsonConstructor;
    }

    /**
     * 查询应用下的所有元数据
     *
     * @param appNumberList 应用编码
     * @return map<元数据主键, 元数据>
     */
    private Map<String, TempMetaData> queryAppAllMetaData(List<String> appNumberList, String localeId) {
        String[] params = appNumberList.toArray(new String[0]);
        // Example: locale "zh_CN" gives locale ids ["zh_CN", "zh_CN_J"]; both variants are read
        // from the language tables.
        String[] localeIds = new String[2];
        boolean isLoadLang = false;
        if (StringUtils.isNotBlank(localeId)) {
            isLoadLang = true;
            localeIds[0] = localeId;
            localeIds[1] = localeId + "_J";
        }
        //1.查询所有主表单数据，数据包括：id,ISV,继承路径,类型,主版本id,应用编码
        SqlBuilder formSqlBuilder = new SqlBuilder();
        // Reads the main metadata rows of every listed app, joining the app's master so the master
        // number can replace the app's own number.
        formSqlBuilder.append("select A.FID, A.FISV, A.FINHERITPATH, A.FTYPE, A.FMASTERID, C.FNUMBER, D.FNUMBER APPMASTERNUMBER "
        ).append("from T_META_FORMDESIGN A "
        ).append("inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID "
        ).append(" left join T_META_BIZAPP D on C.FMASTERID = D.FID where ").appendIn("C.FNUMBER", params);
        formSqlBuilder.append(" order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        // Result is a HashMap keyed by FID, so the SQL ordering does not carry into the map.
        Map<String, TempMetaData> tempMetaDataMap = queryFormData(formSqlBuilder);

        //查询表单对应的多语言数据表的多语言数据
        if (isLoadLang) {
            //查询复杂实体 的多语言数据
            SqlBuilder entityLangSqlBuilder = new SqlBuilder();
            entityLangSqlBuilder.append("select A.FID, B.FLOCALEID, B.FDATA "
            ).append("from T_META_FORMDESIGN A "
            ).append("inner join T_META_ENTITYDESIGN_L B on A.FID = B.FID "
            ).append("inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID "
            ).append(" where ").append("C.FNUMBER = ? ", params
            ).append(" and ").appendIn("B.FLOCALEID", localeIds
            ).append(" order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
            // Language data comes from the entity language table first, then from the form
            // language table below.
            queryAndMergeLangData(tempMetaDataMap, entityLangSqlBuilder);

            //查询基础元数据的多语言数据
            SqlBuilder formLangSqlBuilder = new SqlBuilder();
            formLangSqlBuilder.append("select A.FID, B.FLOCALEID, B.FDATA "
            ).append("from T_META_FORMDESIGN A "
            ).append("inner join T_META_FORMDESIGN_L B on A.FID = B.FID "
            ).append("inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID "
            ).append(" where ").append("C.FNUMBER = ? ", params
            ).append(" and ").appendIn("B.FLOCALEID", localeIds
            ).append(" order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
            // Both merges add to the same TempMetaData objects, so one form can hold tuples from
            // both tables.
            queryAndMergeLangData(tempMetaDataMap, formLangSqlBuilder);
        }

        return tempMetaDataMap;
    }

    /**
     * 查询父元数据数据，包括父元数据的父数据
     *
     * @param parentIdSet 父元数据id的set集合
     * @return map<元数据主键, 元数据>
     */
    private Map<String, TempMetaData> queryParentData(Set<String> parentIdSet, String localeId) {
        String[] localeIds = new String[2];
        boolean isLoadLang = false;
        if (StringUtils.isNotBlank(localeId)) {
            isLoadLang = true;
            localeIds[0] = localeId;
            localeIds[1] = localeId + "_J";
        }
        // The id set is copied into an array for the IN clause; its order follows the set's
        // iteration.
        String[] inhIds = new String[parentIdSet.size()];
        int i = 0;
        for (String inheritId : parentIdSet) {
            inhIds[i] = inheritId;
            i++;
        }
        //1.查询所有父数据和父的父数据
        SqlBuilder formSqlBuilder = new SqlBuilder();
        formSqlBuilder.append("select A.FID, A.FISV, A.FINHERITPATH, A.FTYPE, A.FMASTERID, C.FNUMBER, D.FNUMBER APPMASTERNUMBER "
        ).append("from T_META_FORMDESIGN A "
        ).append("inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID "
        ).append("left join T_META_BIZAPP D on C.FMASTERID = D.FID where ").appendIn("A.FID", inhIds
        ).append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        // Only the ids given are fetched, using the same columns and master-app rule as
        // queryFormData.
        Map<String, TempMetaData> tempMetaDataMap = queryFormData(formSqlBuilder);

        if (isLoadLang) {
            //查询复杂实体 的多语言数据
            SqlBuilder entityLangSqlBuilder = new SqlBuilder();
            entityLangSqlBuilder.append("select A.FID, B.FLOCALEID, B.FDATA "
            ).append("from T_META_FORMDESIGN A "
            ).append("inner join T_META_ENTITYDESIGN_L B on A.FID = B.FID "
            ).append(" where ").appendIn("A.FID", inhIds
            ).append(" and ").appendIn("B.FLOCALEID", localeIds
            ).append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
            queryAndMergeLangData(tempMetaDataMap, entityLangSqlBuilder);

            //查询基础元数据的多语言数据
            SqlBuilder formLangSqlBuilder = new SqlBuilder();
            formLangSqlBuilder.append("select A.FID, B.FLOCALEID, B.FDATA "
            ).append("from T_META_FORMDESIGN A "
            ).append("inner join T_META_FORMDESIGN_L B on A.FID = B.FID "
            ).append(" where ").appendIn("A.FID", inhIds
            ).append(" and ").appendIn("B.FLOCALEID", localeIds
            ).append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
            queryAndMergeLangData(tempMetaDataMap, formLangSqlBuilder);
        }

        return tempMetaDataMap;
    }

    /**
     * 查询扩展元数据数据
     *
     * @param extIdList 扩展元数据id的set集合
     * @return map<元数据主键, 元数据>
     */
    private Map<String, TempMetaData> queryExtData(Set<String> extIdList, String localeId) {
        String[] localeIds = new String[2];
        boolean isLoadLang = false;
        if (StringUtils.isNotBlank(localeId)) {
            isLoadLang = true;
            localeIds[0] = localeId;
            localeIds[1] = localeId + "_J";
        }
        //查询扩展元数据查询
        SqlBuilder formSqlBuilder = new SqlBuilder();
        // Selects type '2' rows whose FPARENTID is in the given ids and also reads FPARENTID and
        // the app type for queryExtFormData.
        formSqlBuilder.append("select A.FID, A.FISV, A.FPARENTID, A.FINHERITPATH, A.FTYPE, A.FMASTERID, C.FNUMBER, D.FNUMBER APPMASTERNUMBER, C.FTYPE APPTYPE "
        ).append("from T_META_FORMDESIGN A "
        ).append("inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID "
        ).append("left join T_META_BIZAPP D on C.FMASTERID = D.FID where ").appendIn("A.FPARENTID", extIdList.toArray()
        ).append(" and A.FTYPE='2' ").append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
        // Uses the extension row mapper, which picks the app number by app type rather than by the
        // presence of a master.
        Map<String, TempMetaData> tempMetaDataMap = queryExtFormData(formSqlBuilder);

        if (isLoadLang) {
            // 查询复杂实体的多语言数据
            SqlBuilder entityLangSqlBuilder = new SqlBuilder();
            entityLangSqlBuilder.append("select A.FID, B.FLOCALEID, B.FDATA "
            ).append("from T_META_FORMDESIGN A "
            ).append("inner join T_META_ENTITYDESIGN_L B on A.FID = B.FID where ").appendIn("A.FPARENTID", extIdList.toArray()
            ).append(" and A.FTYPE='2' and ").appendIn("B.FLOCALEID", localeIds
            ).append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
            queryAndMergeLangData(tempMetaDataMap, entityLangSqlBuilder);

            //查询基础元数据的多语言数据
            SqlBuilder formLangSqlBuilder = new SqlBuilder();
            formLangSqlBuilder.append("select A.FID, B.FLOCALEID, B.FDATA "
            ).append("from T_META_FORMDESIGN A "
            ).append("left join T_META_FORMDESIGN_L B on A.FID = B.FID where ").appendIn("A.FPARENTID", extIdList.toArray()
            ).append(" and A.FTYPE='2' and ").appendIn("B.FLOCALEID", localeIds
            ).append("order by A.FMASTERID,A.FTYPE,A.FSUBSYSID ");
            queryAndMergeLangData(tempMetaDataMap, formLangSqlBuilder);
        }
        return tempMetaDataMap;
    }

    /**
     * 批量查询 元数据
     *
     * @param formIds 表单id列表
     * @param localeId 语言ID
     * @return map<元数据主键, 元数据>
     */
    private Map<String, TempMetaData> queryMetaData(String[] formIds, String localeId) {
        // queryMetaData always runs the language queries below, unlike the other query methods.
        String[] localeIds = new String[2];
        boolean isLoadLang = false;
        if (StringUtils.isNotBlank(localeId)) {
            isLoadLang = true;
            localeIds[0] = localeId;
            localeIds[1] = localeId + "_J";
        }
        //1.查询表单数据
        SqlBuilder formSqlBuilder = new SqlBuilder();
        formSqlBuilder.append("select A.FID, A.FISV, A.FINHERITPATH, A.FTYPE, A.FMASTERID, C.FNUMBER, D.FNUMBER APPMASTERNUMBER "
        ).append("from T_META_FORMDESIGN A "
        ).append("inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID "
        ).append("left join T_META_BIZAPP D on C.FMASTERID = D.FID where ").appendIn("A.FID", formIds);
        // Forms not found are simply absent from the map; callers check for null.
        Map<String, TempMetaData> tempMetaDataMap = queryFormData(formSqlBuilder);

        //查询复杂实体 的多语言数据
        SqlBuilder entityLangSqlBuilder = new SqlBuilder();
        entityLangSqlBuilder.append("select A.FID, B.FLOCALEID, B.FDATA "
        ).append("from T_META_FORMDESIGN A "
        ).append("inner join T_META_ENTITYDESIGN_L B on A.FID = B.FID "
        ).append("inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID "
        ).append(" where ").appendIn("A.FID", formIds
        ).append(" and ").appendIn("B.FLOCALEID", localeIds);
        // Entity-table tuples are added before form-table tuples for the same form.
        queryAndMergeLangData(tempMetaDataMap, entityLangSqlBuilder);

        //查询基础元数据的多语言数据
        SqlBuilder formLangSqlBuilder = new SqlBuilder();
        formLangSqlBuilder.append("select A.FID, B.FLOCALEID, B.FDATA "
        ).append("from T_META_FORMDESIGN A "
        ).append("inner join T_META_FORMDESIGN_L B on A.FID = B.FID "
        ).append("inner join T_META_BIZAPP C on A.FBIZAPPID = C.FID "
        ).append(" where ").appendIn("A.FID", formIds
        ).append(" and ").appendIn("B.FLOCALEID", localeIds);
        // Form-table tuples come last and therefore override entity-table keys when getResource
        // merges them.
        queryAndMergeLangData(tempMetaDataMap, formLangSqlBuilder);
        return tempMetaDataMap;
    }

    /**
     * 查询表单数据
     */
    private Map<String, TempMetaData> queryFormData(SqlBuilder formSqlBuilder) {
        //存储查询出来的表单数据
        Map<String, TempMetaData> tempFormMetaDataMap = new HashMap<>(16);
        // One TempMetaData per row, keyed by FID; a repeated FID keeps the last row.
        DB.query(DBRoute.meta, formSqlBuilder, rs -> {
            while (rs.next()) {
                String id = rs.getString("FID");
                TempMetaData tempMetaData = new TempMetaData();
                tempMetaData.setId(id);
                tempMetaData.setIsv(rs.getString("FISV"));
                tempMetaData.setInheritPath(rs.getString("FINHERITPATH"));
                tempMetaData.setType(rs.getString("FTYPE"));
                tempMetaData.setMasterId(rs.getString("FMASTERID"));
                String masterAppNumber = rs.getString("APPMASTERNUMBER");
                // When the app has a master app, the master's number is recorded instead of the
                // app's own number.
                if (masterAppNumber != null) {
                    tempMetaData.setAppNumber(masterAppNumber);
                } else {
                    tempMetaData.setAppNumber(rs.getString("FNUMBER"));
                }
                tempFormMetaDataMap.put(id, tempMetaData);
            }
            return null;
        });
        return tempFormMetaDataMap;
    }

    /**
     * Adds language rows from the given query onto already loaded metadata, matched by FID.
     */
    private void queryAndMergeLangData(Map<String, TempMetaData> tempMetaDataMap, SqlBuilder sqlBuilderLang) {
        // Nothing is queried when no metadata was found, avoiding a pointless database call.
        if (tempMetaDataMap.isEmpty()) {
            return;
        }
        DB.query(DBRoute.meta, sqlBuilderLang, rs -> {
            // The seen-key set covers a single result set, so rows from another query call are
            // never deduplicated against these.
            Set<String> ids = new HashSet<>(16);
            while (rs.next()) {
                String lc = rs.getString("FLOCALEID");
                String id = rs.getString("FID");
                String key;
                String localeKey;
                // Both variants of a locale share one key: "zh_CN" and "zh_CN_J" on id X both map
                // to "X.zh_CN_J".
                if (lc.endsWith("_J")) {
                    key = id + "." + lc;
                    localeKey = lc.substring(0, lc.length() - 2);
                } else {
                    key = id + "." + lc + "_J";
                    localeKey = lc;
                }

                // 已加载过的非_J数据跳过，_J数据始终加载
                if (ids.contains(key) && !lc.endsWith("_J")) {
                    continue;
                }
                TempMetaData tempMetaData = tempMetaDataMap.get(id);
                if (tempMetaData != null) {
                    // The stored locale has the "_J" suffix removed; with several rows the last
                    // one processed sets it.
                    tempMetaData.setLocaleId(localeKey);

                    String localeData = rs.getString("FDATA");
                    if (localeData != null && !localeData.isEmpty()) {
                        // XML rows are kept only when they carry content and are flagged true;
                        // JSON rows are flagged false.
                        if (isXML(localeData)) {
                            if (isXmlNotEmpty(localeData)) {
                                tempMetaData.addData(localeData, true);
                            }
                        } else {
                            tempMetaData.addData(localeData, false);
                        }
                    }
                } else {
                    // Language rows without a loaded main row are only logged at debug level.
                    log.debug("The data in the multilingual table does not exist in the main table, id:{}", id);
                }
                ids.add(key);
            }
            return null;
        });
    }


    /**
     * 查询表单数据(扩展)
     */
    private Map<String, TempMetaData> queryExtFormData(SqlBuilder formSqlBuilder) {
        //存储查询出来的表单数据
        Map<String, TempMetaData> tempMetaDataMap = new HashMap<>(16);
        DB.query(DBRoute.meta, formSqlBuilder, rs -> {
            while (rs.next()) {
                String id = rs.getString("FID");
                TempMetaData tempMetaData = new TempMetaData();
                tempMetaData.setId(id);
                tempMetaData.setIsv(rs.getString("FISV"));
                tempMetaData.setParentId(rs.getString("FPARENTID"));
                tempMetaData.setInheritPath(rs.getString("FINHERITPATH"));
                tempMetaData.setType(rs.getString("FTYPE"));
                tempMetaData.setMasterId(rs.getString("FMASTERID"));
                String type = rs.getString("APPTYPE");
                // For app type "2" the master app number is used, falling back to the app's own
                // number when the master is missing.
                if ("2".equals(type)) {
                    //扩展应用，只记录主应用编码
                    String appNumber = rs.getString("APPMASTERNUMBER");
                    // A blank master number is logged as a data error but the row is still kept.
                    if (StringUtils.isBlank(appNumber)) {
                        appNumber = rs.getString("FNUMBER");
                        log.error("The master app number of the extended app is empty, metaId:{} (DB data error)", id);
                    }
                    tempMetaData.setAppNumber(appNumber);
                } else {
                    String appNumber = rs.getString("FNUMBER");
                    tempMetaData.setAppNumber(appNumber);
                }
                tempMetaDataMap.put(id, tempMetaData);
            }
            return null;
        });
        return tempMetaDataMap;
    }

    /**
     * Treats text as XML when its first non-space character is '<'.
     */
    private boolean isXML(String localeXml) {
        if (StringUtils.isBlank(localeXml)){
            return false;
        }
        int index = 0;
        // Only plain spaces are skipped: "  <a/>" counts as XML, while a string starting with a
        // newline before '<' does not.
        while (index < localeXml.length()) {
            if (localeXml.charAt(index) != ' ') {
                break;
            }
            index++;
        }
        // Safe to index here because a non-blank string has a non-whitespace character, which
        // stops the loop before the end.
        return localeXml.charAt(index) == '<';
    }

    /**
     * 判断xml文件是否为空
     *
     * @param localeXml 多语言资源XML
     * @return boolean
     */
    private boolean isXmlNotEmpty(String localeXml) {
        // massive xml file is not empty
        if (localeXml.length() > 100) {
            // Strings longer than 100 characters are assumed to hold content and are not parsed.
            return true;
        }
        try {
            DocumentBuilder builder = getDocumentBuilder();
            // A null builder means parser setup failed; the XML is then treated as empty and
            // dropped.
            if (builder == null) {
                return false;
            }
            //判断根节点下是否有元素、CDATA或非空文本
            Document document = builder.parse(new ByteArrayInputStream(localeXml.getBytes()));
            Element root = document.getDocumentElement();
            NodeList children = root.getChildNodes();
            // Example: "<root> </root>" gives false because its only child is blank text;
            // "<root><a/></root>" gives true.
            for (int i = 0; i < children.getLength(); i++) {
                Node n = children.item(i);
                short type = n.getNodeType();
                // An element, a CDATA section or non-whitespace text directly under the root
                // counts as content.
                if (type == Node.ELEMENT_NODE || type == Node.CDATA_SECTION_NODE
                        || (type == Node.TEXT_NODE && n.getTextContent().trim().length() > 0)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Unparseable XML is logged and treated as empty, so its row is not added.
            log.error(e);
            return false;
        }
    }

    /**
     * One builder is cached per thread under a fixed key, since a DocumentBuilder must not be
     * shared across threads.
     */
    private DocumentBuilder getDocumentBuilder() {
        return (DocumentBuilder) ThreadCache.get("kd.bos.entity.meta.resource.provider.xmlbuilder",
                () -> {
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // Secure processing on, doctype declarations refused and external entities
                        // disabled before the builder is created.
                        factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        return factory.newDocumentBuilder();
                    } catch (ParserConfigurationException e) {
                        log.error(e);
                        return null;
                    }
                }
        );
    }

    /**
     * 获取继承路径的所有父id
     *
     * @param inheritPath 继承路径
     * @return 父id的set
     */
    private Set<String> getInheritSorted(String inheritPath) {
        Set<String> inheritIdSet = new HashSet<>(6);
        if (inheritPath == null || inheritPath.isEmpty()) {
            return inheritIdSet;
        }
        // Example: ",A,,B,A" gives the set {A, B}; blanks are skipped and duplicates collapse, and
        // the set keeps no order.
        String[] inheritPaths = inheritPath.split(",");
        for (String path : inheritPaths) {
            if (StringUtils.isBlank(path)) {
                continue;
            }
            inheritIdSet.add(path);
        }
        return inheritIdSet;
    }

    /**
     * 获取程序可用的id，替换掉id中的"="，"+","/"
     *
     * @param id 元数据主键
     * @return 程序可用的id
     */
    private static String getClearId(String id) {
        // Example: "ab+c/d=" becomes "ab_1_c_2_d_"; the replacements never produce a character
        // that a later replacement would change.
        return id.replace("=", "_").
                replace("+", "_1_").
                replace("/", "_2_");
    }

    /**
     * 是否是开发环境
     *
     * @return 是true，否则false
     */
    private static boolean isDevEnv() {
        // Without a tenant code the environment is never treated as dev.
        String talentCode = RequestContext.get().getTenantCode();
        if (talentCode == null || talentCode.isEmpty()) {
            return false;
        }
        String talentEnvType = SystemPropertyUtils.getProptyByTenant("env.type", talentCode);
        if (StringUtils.isBlank(talentEnvType)) {
            return false;
        }
        // Compared ignoring case after trimming, so " DEV " counts as dev.
        return "dev".equalsIgnoreCase(talentEnvType.trim());
    }

    /**
     * Defaults to false when the system property is absent; any value other than "true" ignoring
     * case also gives false.
     */
    private boolean disableFirstLoadXml() {
        return Boolean.parseBoolean(System.getProperty(DISABLE_FIRST_LOAD_XML, "false"));
    }

    /**
     * Mutable holder for one metadata row plus the language data merged onto it during the
     * queries.
     */
    private static class TempMetaData {
        private String id;
        private String isv;
        /**
         * 扩展元数据的父表单id
         */
        private String parentId;
        /**
         * 继承父版本id，按“,”隔开
         */
        private String inheritPath;
        private String type;

        /**
         * Locale of the merged language rows, stored with the "_J" suffix removed.
         */
        private String localeId;
        /**
         * Null until the first addData call, so getData returns null for metadata without language
         * rows.
         */
        private List<Tuple<String, Boolean>> dataList;
        /**
         * 主版本id
         */
        private String masterId;

        /**
         * 应用编码
         */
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

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getInheritPath() {
            return inheritPath;
        }

        public void setInheritPath(String inheritPath) {
            this.inheritPath = inheritPath;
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

        public String getLocaleId() {
            return localeId;
        }

        public void setLocaleId(String localeId) {
            this.localeId = localeId;
        }

        public List<Tuple<String, Boolean>> getData() {
            return dataList;
        }

        /**
         * Each tuple holds raw row text and whether it is XML; tuples stay in the order rows were
         * merged.
         */
        public void addData(String data, boolean isXml) {
            if (this.dataList == null) {
                this.dataList = new ArrayList<>();
            }
            this.dataList.add(new Tuple<>(data, isXml));
        }
    }

    /**
     * Node of a resource tree: an app number, a form clear id and a resource key, with an optional
     * parent and extensions.
     */
    private static class ResIdObject {
        /**
         * 一次资源加载的应用编码
         */
        private String appNumber;
        /**
         * 表单（实体），包括formId、entityId
         */
        private String formClearId;
        /**
         * 实体的资源key
         */
        private String resKey;
        /**
         * Single parent link, set after construction through setParent.
         */
        private ResIdObject parent;
        /**
         * Null until the first addExt call.
         */
        private List<ResIdObject> ext;

        public String getAppNumber() {
            return appNumber;
        }

        public String getFormClearId() {
            return formClearId;
        }

        public String getResKey() {
            return resKey;
        }

        public ResIdObject getParent() {
            return parent;
        }

        public void setParent(ResIdObject parent) {
            this.parent = parent;
        }

        public List<ResIdObject> getExt() {
            return ext;
        }

        /**
         * Creates the list lazily and appends, keeping insertion order and allowing duplicates.
         */
        public void addExt(ResIdObject ext) {
            if (this.ext == null) {
                this.ext = new ArrayList<>();
            }
            this.ext.add(ext);
        }

        public ResIdObject(String appNumber, String formClearId, String resKey) {
            this.appNumber = appNumber;
            this.formClearId = formClearId;
            this.resKey = resKey;
        }
    }
}
