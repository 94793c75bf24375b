/*
 * Builds and caches the catalogue of operation types from three sources and answers lookups over
 * it. Definitions come from per-package XML resources, from the t_bas_operation tables, and from
 * enabled rows of t_dm_operation. Each source is cached on its own and reloaded once its
 * OperationTypes is older than ten minutes. The XML cache also gets further languages merged into
 * the same objects on demand. loadAll concatenates the three sources in that order, and LoadSingle
 * searches them in the same order. The synchronized loaders guard the shared static caches, which
 * resetCache drops together.
 */
package kd.bos.entity.operate;

import java.net.URL;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.consts.BOSExtPackage;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.utils.LocalMemroyCacheUtil;
import kd.bos.utils.LocaleBuildUtils;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * 系统中定义的功能定义(及反射)缓存类，所有操作类的ID/是否实体类，及引用的服务类等。
 * <p>
 * 操作定义来源于xml(OperationType_*.xml)、DB中的操作定义及扩展操作定义。
 *
 * @see OperationType
 */
@SuppressWarnings({ "rawtypes" })
@ScriptDeprecated
@SdkPublic
public class OperationTypeCache {
    private static final Log log = LogFactory.getLog(OperationTypeCache.class);
    private static final String OP_RREFIX = "OperationType_";
    private static final String OP_ENDSUFFIX = ".xml";
    // Entity types handed to every DcxmlSerializer so it can bind OperationTypes and OperationType
    // elements; filled once by the static block before any XML is read.
    private static List<IDataEntityType> dts = new ArrayList<>();
    // XML-defined types from all extension packages, built with the zh_CN texts first, with each
    // further language copied into the same objects when it is first requested.
    private static OperationTypes cacheOpTypes;
    // Index by operation ID over cacheOpTypes, built lazily by getOpTypeMap and set to null
    // whenever the XML cache is rebuilt, so it never indexes objects from an older load.
    private static Map<String, OperationType> cacheOpTypeMap;
    // DB-defined types per account and language, keyed as "<acctId>.<lang>", so each tenant and
    // language keeps its own copy and its own expiry.
    private static Map<String, OperationTypes> opTypesFromDB;
    // The left join turns FBizApp into the app number; FAppNumber is null when no app row matches.
    private static final String SQL_OPERATION = "SELECT a.FID, a.FKey, a.FName, a.FOperationType, a.FType, a.FModelType, a.FWebClass, a.FClass, a.FBizApp, b.FNumber as FAppNumber from t_bas_operation a left join t_meta_bizapp b on (a.FBizApp = b.FId)";
    // One row per operation and locale; rows sharing an FID are merged into one LocaleString by
    // loadFromDB.
    private static final String SQL_OPERATION_LANG = "SELECT FID, FLOCALEID, FNAME from T_BAS_OPERATION_L";

    // Takes two parameters in order: the locale for the _L join and the enable flag. Joining
    // through t_dm_operationapp yields one row per linked app, so one operation can come back
    // several times.
    private static final String SQL_EXT_OPERATION =
            "select a.fid, a.fnumber, a.fapplicationrange, a.fformid, a.fmodelnumber, a.fisv, a.fformserviceclass, a.fopserviceclass, a.fwebapiclass, b.fname, b.fdesc, d.fnumber as appnumber "  +
            "from t_dm_operation a " +
            "left join t_dm_operation_L b on b.FId=a.FId AND b.FLocaleId=? " +
            "LEFT JOIN t_dm_operationapp c ON c.FId=a.FId " +
            "LEFT JOIN t_meta_bizapp d ON d.FId=c.FBasedataId " +
            "where a.fenable = ?";
    private static final String EXTOPTYPESFROMDBCACHE = "extOpTypesFromDB";

    static {
        dts.add(OrmUtils.getDataEntityType(OperationTypes.class));
        dts.add(OrmUtils.getDataEntityType(OperationType.class));
        opTypesFromDB = new HashMap<>();
    }

    /**
     * 重置缓存
     */
    public static synchronized void resetCache() {
        // The next call to each loader queries its source again; the XML id map is rebuilt from
        // the new XML load on its next use.
        cacheOpTypes = null;
        cacheOpTypeMap = null;
        opTypesFromDB.clear();
        LocalMemroyCacheUtil.clear(EXTOPTYPESFROMDBCACHE);
    }

    /**
     * 加载所有操作信息（xml、DB及扩展操作定义）
     *
     * @return 所有的操作信息
     */
    public static OperationTypes loadAll() {
        // The returned collection is new, but its items are the cached OperationType objects
        // themselves, so changing an item also changes the cache.
        OperationTypes opTypes = new OperationTypes();
        opTypes.getOpTypes().addAll(loadFromXml().getOpTypes());
        opTypes.getOpTypes().addAll(loadFromDB().getOpTypes());
        opTypes.getOpTypes().addAll(loadEXTFromDB().getOpTypes());
        return opTypes;
    }

    // Loads enabled extension operations, caching the result in local memory for ten minutes;
    // names and descriptions are read only for the current language.
    private static synchronized OperationTypes loadEXTFromDB() {
        String lang = ((Lang) Lang.get()).toString();
        OperationTypes opTypes = (OperationTypes) LocalMemroyCacheUtil.get(EXTOPTYPESFROMDBCACHE);
        if (null != opTypes && !opTypes.isCacheOverTime() && opTypes.isLoaded(Lang.get())) {
            return opTypes;
        }
        SqlParameter langParam = new SqlParameter(Types.VARCHAR, lang);
        // Restricts the query to rows whose fenable is "1".
        SqlParameter enable = new SqlParameter(Types.CHAR, "1");
        SqlParameter[] parameters = {langParam, enable};
        List<OperationType> opTypeList = new ArrayList<>();
        try {
             opTypeList = DB.query(DBRoute.meta, SQL_EXT_OPERATION, parameters, (ResultSet rs) -> {
                // Keyed by fid so the repeated rows produced by the app join collapse into one
                // OperationType.
                Map<String, OperationType> map = new HashMap<String, OperationType>(32);
                LocaleString name, desc;
                String fid;
                while (rs.next()) {
                    fid = rs.getString("fid");
                    // The first row for an fid supplies every property, including the first app
                    // number.
                    if (!map.containsKey(fid)) {
                        OperationType opType = new OperationType();
                        opType.setId(rs.getString("fnumber"));
                        opType.setSettingFormId(rs.getString("fformid"));//设置操作的表单
                        opType.setModelType(rs.getString("fmodelnumber"));//模型类型
                        String fname = rs.getString("fname");
                        name = new LocaleString(lang, fname);
                        opType.setName(name);
                        String fdesc = rs.getString("fdesc");
                        desc = new LocaleString(lang, fdesc);
                        opType.setDesc(desc);
                        // serviceClass 公有服务实现
                        opType.setFormServiceClass(rs.getString("fformserviceclass"));
                        opType.setOpServiceClass(rs.getString("fopserviceclass"));
                        opType.setWebApiClass(rs.getString("fwebapiclass"));
                        opType.setAppliedRange(rs.getInt("fapplicationrange"));
                        opType.setAppliedAppNumbers(rs.getString("appnumber"));
                        opType.setSrcType(OpDefinitionSource.DM_EXT);
                        opType.setSrcApp(opType.getAppliedAppNumbers());
                        map.put(fid, opType);
                    } else {
                        // A repeat row for an fid only contributes its app number, and only when
                        // that row's range is 1 (application range). For example, rows (fid 7, app
                        // "fi") then (fid 7, app "hr") leave AppliedAppNumbers as "fi,hr".
                        OperationType opType = map.get(fid);
                        int fapplicationrange = rs.getInt("fapplicationrange");
                        switch (fapplicationrange) {
                            case 1:
                                //追加应用
                                String appNumbers = opType.getAppliedAppNumbers() + "," + rs.getString("appnumber");
                                opType.setAppliedAppNumbers(appNumbers);
                                break;
                            default:
                                break;
                        }
                    }
                }
                 List<OperationType> list = new ArrayList<>(map.size());
                 list.addAll(map.values());
                return list;
            } );
        } catch (Exception e) {
            // On failure nothing is cached; the previous result for this language is returned
            // when there is one, otherwise an empty set.
            OperationTypeCache.log.error("operation loadEXTFromDB error:", e);
            return (null != opTypes && opTypes.isLoaded(Lang.get())) ? opTypes : new OperationTypes();
        }
        opTypes = new OperationTypes();
        opTypes.setLoaded(Lang.get());
        opTypes.getOpTypes().addAll(opTypeList);
        LocalMemroyCacheUtil.put(EXTOPTYPESFROMDBCACHE, opTypes);
        return opTypes;
    }

    /**
     * 加载所有操作信息，并根据模型类型、应用编码和实体编码过滤
     *
     * @param modelType    模型类型
     * @param appNumber    应用编码
     * @param entityNumber 实体编码
     * @return 操作信息
     */
    @Deprecated
    public static OperationTypes loadAll(String modelType, String appNumber, String entityNumber) {
        // Works on the fresh list from loadAll, so removing entries never touches the cached
        // collections.
        OperationTypes opTypes = loadAll();
        /**
         *   操作定义使用范围的如下条件过滤：
         *   1、如果配置为“全局范围”，则该操作得有效范围为全局，与操作所指定的应用编码和实体编码无关。
         *   2、如果配置为“应用范围”，则该操作的有效范围为操作所指定的应用，与操作所指定的实体编码
         *       无关，且当前菜单或列表所在的应用编码必须与操作定义指定的应用编码一致，才可以使用
         *       该操作。
         *   3、如果配置为“实体范围”，则该操作的有效范围为操作所指定的实体编码所在的单据或主界面，
         *       当前菜单或列表所在的实体编码必须与操作定义指定的实体编码一致，才可以使用该操作。
         */
        OperationType opType;
        // Walks backwards so remove(i) shifts only entries already visited.
        for (int i = opTypes.getOpTypes().size() - 1; i >= 0; i--) {
            opType = opTypes.getOpTypes().get(i);
            boolean isMyDish = true;
            // Range 1 matches on app numbers and range 3 on the entity number; any other range
            // skips both checks.
            switch (opType.getAppliedRange()) {
                case 1:
                    isMyDish = isMyDish && isMyDish(opType.getAppliedAppNumbers(), appNumber);
                    break;
                case 3:
                    isMyDish = isMyDish && isMyDish(opType.getAppliedEntityNumber(), entityNumber);
                    break;
                default:
                    break;
            }
            // Model type must also match, with a blank on either side counting as a match, and
            // disabled operations are always removed.
            isMyDish = isMyDish && isMyDish(opType.getModelType(), modelType);
            isMyDish = isMyDish && !opType.isDisable();
            if (!isMyDish)
                opTypes.getOpTypes().remove(i);
        }
        return opTypes;
    }

    /**
     * 获取单个操作的信息
     *
     * @param opTypeId 操作类型ID
     * @return 操作信息
     */
    public static OperationType LoadSingle(String opTypeId) {
        // The XML index needs an exact-case ID match; the DB and extension lists after it compare
        // IDs case-insensitively.
        Map<String, OperationType> opTypeMap = getOpTypeMap();
        if (opTypeMap.containsKey(opTypeId))
            return opTypeMap.get(opTypeId);
        OperationTypes opTypes = loadFromDB();
        for (OperationType opType : opTypes.getOpTypes()) {
            if (StringUtils.equalsIgnoreCase(opType.getId(), opTypeId)) {
                return opType;
            }
        }
        OperationTypes extOpTypes = loadEXTFromDB();
        for (OperationType opType : extOpTypes.getOpTypes()) {
            if (StringUtils.equalsIgnoreCase(opType.getId(), opTypeId)) {
                return opType;
            }
        }
        // Null when no source defines the ID; isEntityOperation treats that as not an entity
        // operation.
        return null;
    }

    /**
     * 加载xml中定义的全局范围的实体操作
     *
     * @return 操作ID集合
     */
    public static Set<String> loadPublicEntityOpTypes() {
        Set<String> opTypeIds = new HashSet<>();
        OperationTypes opTypes = loadFromXml();
        for (OperationType opType : opTypes.getOpTypes()) {
            // Range 0 means global; only global types that name an operation service class are
            // collected.
            if (opType.getAppliedRange() == 0 && StringUtils.isNotBlank(opType.getOpServiceClass()))
                opTypeIds.add(opType.getId());
        }
        return opTypeIds;
    }

    /**
     * 判断操作内部是否为实体操作
     *
     * @param opTypeId 操作ID
     */
    @SdkInternal
    public static boolean isEntityOperation(String opTypeId) {
        OperationType opType = LoadSingle(opTypeId);
        // An operation counts as an entity operation when it names a non-blank operation service
        // class.
        return opType != null && StringUtils.isNotBlank(opType.getOpServiceClass());
    }

    private static synchronized OperationTypes loadFromXml() {
        // A fresh cache is reused, but a language not yet merged is first copied into the cached
        // objects, so entries already held by cacheOpTypeMap see it too.
        if (null != cacheOpTypes && !cacheOpTypes.isCacheOverTime()) {
            if (cacheOpTypes.isLoaded(Lang.get())) {
                return cacheOpTypes;
            }
            OperationTypeCache.fillXmlLocaleRes(OperationTypeCache.cacheOpTypes,
                    BOSExtPackage.getExtPackageNumbers(), Lang.get());
            return cacheOpTypes;
        }
        // Rebuilding: the id map is dropped so getOpTypeMap re-indexes the new objects instead of
        // the old ones.
        OperationTypeCache.cacheOpTypes = new OperationTypes();
        OperationTypeCache.cacheOpTypeMap = null;
        List<String> notExistCloudNumbers = new ArrayList<>(200);
        List<String> existCloudNumbers = new ArrayList<>(100);
        List<String> typeNames = new ArrayList<>(10);
        String[] cloudNumbers = BOSExtPackage.getExtPackageNumbers();
        for (String cloudNumber : cloudNumbers) {
            try {
                // Each package contributes the types from its own resource file, tagged with XML
                // as source and the package number as source app.
                OperationTypes types = OperationTypeCache.loadDefLangFromXml(cloudNumber);
                OperationTypeCache.cacheOpTypes.getOpTypes().addAll(types.getOpTypes());
                if (!types.getOpTypes().isEmpty()) {
                    typeNames.clear();
                    for (OperationType opType : types.getOpTypes()) {
                        typeNames.add(opType.getId());
                        opType.setSrcType(OpDefinitionSource.XML);
                        opType.setSrcApp(cloudNumber);
                    }
                    existCloudNumbers.add(String.format("%s:[%s]", cloudNumber,
                            StringUtils.join(typeNames.toArray(), ",")));
                } else {
                    notExistCloudNumbers.add(cloudNumber);
                }
            } catch (Throwable exp) {
                // A failing package is logged and skipped; the rest still load.
                OperationTypeCache.log.error(exp);
            }
        }
        // The rebuilt cache always holds the zh_CN texts as its base.
        OperationTypeCache.cacheOpTypes.setLoaded(Lang.zh_CN);
        Lang currentLang = Lang.get();
        // Other languages are merged right away so the first caller gets texts in its own
        // language.
        if (currentLang != Lang.zh_CN) {
            OperationTypeCache.fillXmlLocaleRes(OperationTypeCache.cacheOpTypes, cloudNumbers, currentLang);
        }
        OperationTypeCache.log.info(String.format("操作读取完毕：[%s]; 无操作的应用: [%s]",
                StringUtils.join(existCloudNumbers.toArray(), ","),
                StringUtils.join(notExistCloudNumbers.toArray(), ",")));
        return OperationTypeCache.cacheOpTypes;
    }

    // Copies one language's names and descriptions from each package's localized XML into the
    // matching objects in defOpTypes, matched by operation ID.
    private static void fillXmlLocaleRes(OperationTypes defOpTypes,
            String[] cloudNumbers, Lang lang) {
        for (String cloudNumber : cloudNumbers) {
            try {
                OperationTypes localeTypes = OperationTypeCache.loadFromXml(cloudNumber, lang);
                // The index covers the whole list, not only this package's types, so a package
                // file can localize any type; with duplicate IDs the last one wins.
                Map<String, OperationType> typeMap = new HashMap<>(16);
                for (OperationType type : defOpTypes.getOpTypes()) {
                    typeMap.put(type.getId(), type);
                }
                String langStr = lang.toString();
                for (OperationType tType : localeTypes.getOpTypes()) {
                    OperationType type = typeMap.get(tType.getId());
                    if (null == type) {
                        continue;
                    }
                    LocaleString tName = tType.getName();
                    LocaleString tDesc = tType.getDesc();
                    // Blank translations are skipped so the existing text for that language is
                    // kept.
                    if (null != tName && StringUtils.isNotBlank(tName.getItem(langStr))) {
                        type.getName().setItem(langStr, tName.getItem(langStr));
                    }
                    if (null != tDesc && StringUtils.isNotBlank(tDesc.getItem(langStr))) {
                        type.getDesc().setItem(langStr, tDesc.getItem(langStr));
                    }
                }

                // 加载旧的多语
                if (!Boolean.parseBoolean(
                        System.getProperty("sys.domainmodel.oldlocale.disable", "true"))) {
                    // Runs only when the system property sys.domainmodel.oldlocale.disable is set
                    // to something other than "true"; with the default "true" it is skipped.
                    OperationTypes oldRes = OperationTypeCache.loadOldLocaleRes(cloudNumber, lang);
                    for (OperationType tType : oldRes.getOpTypes()) {
                        OperationType type = typeMap.get(tType.getId());
                        if (null == type) {
                            continue;
                        }
                        LocaleString tName = tType.getName();
                        LocaleString tDesc = tType.getDesc();
                        // Copies the language item only when it equals the zh_CN item in the same
                        // old resource.
                        if (null != tName && StringUtils.equals(tName.getItem(langStr),
                                tName.getItem(Lang.zh_CN.toString()))) {
                            type.getName().setItem(langStr, tName.getItem(langStr));
                        }
                        if (null != tDesc && StringUtils.equals(tDesc.getItem(langStr),
                                tDesc.getItem(Lang.zh_CN.toString()))) {
                            type.getDesc().setItem(langStr, tDesc.getItem(langStr));
                        }
                    }
                }
            } catch (Throwable exp) {
                OperationTypeCache.log.error(exp);
            }
        }
        // Marked as loaded even when some packages failed, so loadFromXml will not retry this
        // language until the cache is rebuilt.
        defOpTypes.setLoaded(lang);
    }

    // Every package is first read in zh_CN, the base language that later languages are merged
    // into.
    private static OperationTypes loadDefLangFromXml(String cloudNumber) {
        OperationTypes operationTypes = OperationTypeCache.loadFromXml(cloudNumber, Lang.zh_CN);
        operationTypes.setLoaded(Lang.zh_CN);
        return operationTypes;
    }

    private static OperationTypes loadFromXml(String cloudNumber, Lang lang) {
        // The package number is lowercased, so "BOS" looks for "OperationType_bos.xml"; a missing
        // resource yields an empty set rather than an error.
        String fileName = OperationTypeCache.OP_RREFIX + cloudNumber.toLowerCase() + ".xml";
        URL url = OperationTypes.class.getClassLoader().getResource(fileName);
        if (null == url) {
            return new OperationTypes();
        }
        try {
            DcxmlSerializer ser = new DcxmlSerializer(OperationTypeCache.dts);
            String langStr = lang.toString();
            ser.getBinder().setLCId(langStr);
            SAXReader xmlReader = LocaleBuildUtils.getSaxReader();
            Document document = xmlReader.read(url);
            // Locale variables in the document are replaced for langStr before deserializing, so
            // texts come out in that language.
            LocaleBuildUtils.replaceLocaleVars(fileName, document, langStr);
            return (OperationTypes) ser.deserialize(document, null);
        } catch (Exception e) {
            // Parse failures become unchecked exceptions, which both callers catch and log per
            // package.
            throw new RuntimeException(e);
        }
    }

    private static OperationTypes loadOldLocaleRes(String cloudNumber, Lang lang) {
        // Old-style resources carry the language in the name, e.g. "OperationType_bos.<lang>.xml",
        // and are deserialized straight from the URL.
        String fileName = OperationTypeCache.OP_RREFIX + cloudNumber.toLowerCase() + "."
                + lang.toString() + ".xml";
        URL url = OperationTypes.class.getClassLoader().getResource(fileName);
        if (null == url) {
            return new OperationTypes();
        }
        DcxmlSerializer ser = new DcxmlSerializer(OperationTypeCache.dts);
        ser.getBinder().setLCId(lang.toString());
        return (OperationTypes) ser.deserialize(url, null);
    }

    @SuppressWarnings("unchecked")
    private static synchronized OperationTypes loadFromDB() {
        // The account ID prefix keeps each tenant's DB-defined operations apart.
        String cacheKey = CacheKeyUtil.getAcctId() + "." + ((Lang) Lang.get()).toString();
        OperationTypes opTypes = opTypesFromDB.get(cacheKey);
        if (null != opTypes && !opTypes.isCacheOverTime()) {
            return opTypes;
        }
        SqlParameter[] sqlParas = new SqlParameter[]{};

        // Errors from these queries are not caught here and reach the caller of loadFromDB.
        Map<Long, LocaleString> localeMap = DB.query(DBRoute.meta, SQL_OPERATION_LANG, sqlParas,
                (ResultSet rs) -> {
                    Map<Long, LocaleString> map = new HashMap<>();
                    while (rs.next()) {
                        long id = rs.getLong("FID");
                        String localeId = rs.getString("FLOCALEID");
                        String name = rs.getString("FNAME");
                        LocaleString locale = map.get(id);
                        if (null == locale) {
                            map.put(id, new LocaleString(localeId, name));
                        } else {
                            locale.put(localeId, name);
                        }
                    }
                    return map;
                });
        List<OperationType> opTypeList = DB.query(DBRoute.meta, SQL_OPERATION, sqlParas,
                (ResultSet rs) -> {
                    List<OperationType> list = new ArrayList<>(32);
                    while (rs.next()) {
                        long id = rs.getLong("FID");
                        // Operations with no row in the locale table fall back to FName as a
                        // single default text.
                        LocaleString locale = localeMap.get(id);
                        if (null == locale) {
                            String name = rs.getString("FName");
                            locale = new LocaleString(name);
                        }
                        OperationType opType = new OperationType();
                        opType.setSeq(id);
                        opType.setName(locale);
                        // Name and description share the same LocaleString instance.
                        opType.setDesc(locale);
                        // DB-defined operations are always application-scoped, limited to the app
                        // from FBizApp.
                        opType.setAppliedRange(1);
                        opType.setId(rs.getString("FKey"));
                        opType.setModelType(rs.getString("FModelType"));
                        opType.setFormServiceClass(rs.getString("FWebClass"));
                        opType.setOpServiceClass(rs.getString("FClass"));
                        opType.setAppliedAppNumbers(rs.getString("FAppNumber"));
                        opType.setSrcType(OpDefinitionSource.DB);
                        opType.setSrcApp(opType.getAppliedAppNumbers());
                        list.add(opType);
                    }
                    return list;
                });
        opTypes = new OperationTypes();
        opTypes.getOpTypes().addAll(opTypeList);
        OperationTypeCache.opTypesFromDB.put(cacheKey, opTypes);
        // Returns the instance just stored under cacheKey.
        return OperationTypeCache.opTypesFromDB.get(cacheKey);
    }

    private static synchronized Map<String, OperationType> getOpTypeMap() {
        // Built once from the XML cache; with duplicate IDs the last one put wins.
        if (OperationTypeCache.cacheOpTypeMap == null) {
            OperationTypes opTypes = loadFromXml();
            OperationTypeCache.cacheOpTypeMap = new HashMap<>();
            for (OperationType opType : opTypes.getOpTypes())
                OperationTypeCache.cacheOpTypeMap.put(opType.getId(), opType);
        }
        return OperationTypeCache.cacheOpTypeMap;
    }

    // Tests whether dish is one of the comma-separated values in me, ignoring case; a blank on
    // either side always matches. For example, me "fi,hr" and dish "HR" split to ["fi","hr"] and
    // match on "hr".
    private static boolean isMyDish(String me, String dish) {
        if (StringUtils.isBlank(me))
            return true;
        if (StringUtils.isBlank(dish))
            return true;
        String[] numbers = me.split(",");
        for (String number : numbers) {
            if (StringUtils.equalsIgnoreCase(number, dish)) {
                return true;
            }
        }
        return false;
    }
}
