/*
 * Holds the filter configuration: SQL patterns for wrapping a column, sort directions, logic
 * operators, and the compare categories with their compare types. get() returns one instance per
 * account from FilterMetadataLocalCache. On a miss it deserializes the bundled FilterMetadata.xml
 * and overlays any FilterMetadata.{lang}.xml resources. It then applies language rows from the
 * metadata database to a deep copy and caches the result. cleareCache() empties the region so the
 * next get() rebuilds, and the lookup methods search compareCategories and work on clones of the
 * categories.
 */
package kd.bos.entity.filter;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class FilterMetadata {

    /**
     * 数据库字段在Where SQL中拼凑的模型。 {0}表示字段名称。
     */
    private String                  marks;
    private String                  nullMarks;
    private String                  nullMarksExt;
    private List<SortType>          sortTypes;
    private List<LogicOperate>      logics;
    /**
     * Only deserialization fills this; the constructor adds nothing. A directly constructed
     * instance therefore has no categories, and the lookups below return null or an empty list.
     */
    private List<CompareCategory>   compareCategories = new ArrayList<>(10);

    /**
     * Gets the marks.
     *
     * @return the marks
     */
    public String getMarks() {
        return marks;
    }

    /**
     * Sets the marks.
     *
     * @param marks the new marks
     */
    public void setMarks(String marks) {
        this.marks = marks;
    }

    /**
     * Gets the sort types.
     *
     * @return the sort types
     */
    public List<SortType> getSortTypes() {
        return sortTypes;
    }

    /**
     * Sets the sort types.
     *
     * @param sortTypes the new sort types
     */
    public void setSortTypes(List<SortType> sortTypes) {
        this.sortTypes = sortTypes;
    }

    /**
     * Gets the logics.
     *
     * @return the logics
     */
    public List<LogicOperate> getLogics() {
        return logics;
    }

    /**
     * Sets the logics.
     *
     * @param logics the new logics
     */
    public void setLogics(List<LogicOperate> logics) {
        this.logics = logics;
    }

    /**
     * 获取Null值处理规则，将Null值转成0
     * 
     * @return Null值处理规则
     */
    public String getNullMarks() {
        return nullMarks;
    }

    /**
     * 设置Null值处理规则
     */
    public void setNullMarks(String nullMarks) {
        this.nullMarks = nullMarks;
    }
    
    /**
     * 获取另一类Null值处理规则，将Null值转成空
     * 
     * @return Null值处理规则2
     */
    public String getNullMarksExt() {
        return nullMarksExt;
    }

    /**
     * 设置另一类Null值处理规则
     */
    public void setNullMarksExt(String nullMarksExt) {
        this.nullMarksExt = nullMarksExt;
    }

    /**
     * Instantiates a new filter metadata.
     */
    public FilterMetadata() {
        // Sets the defaults for an instance built directly: sort types are ASC then DESC, and
        // logics are AND then OR, in that order.
        nullMarks = "ISNULL({0},0)";
        nullMarksExt = "ISNULL({0},'')";
        sortTypes = new ArrayList<SortType>();
        sortTypes.add(SortType.ASC);
        sortTypes.add(SortType.DESC);
        logics = new ArrayList<LogicOperate>();
        logics.add(LogicOperate.AND);
        logics.add(LogicOperate.OR);
    }

    /**
     * Builds the metadata from classpath resources alone, with no cache involved. The serializer
     * is given FilterMetadata, CompareCategory and CompareType so it can map the nested XML
     * elements to those classes.
     */
    public static synchronized FilterMetadata getFromXml() {
        List<IDataEntityType> dts = new ArrayList<IDataEntityType>();
        dts.add(OrmUtils.getDataEntityType(FilterMetadata.class));
        dts.add(OrmUtils.getDataEntityType(CompareCategory.class));
        dts.add(OrmUtils.getDataEntityType(CompareType.class));
        DcxmlSerializer ser = new DcxmlSerializer(dts);
        // The base file is read with zh_CN as the binder locale, so its localized texts are bound
        // to that language.
        ser.getBinder().setLCId(Lang.zh_CN.toString());// 序列化全部

        // The leading slash resolves from the classpath root. Unlike the per-language resources
        // below, this URL is used without a null check.
        URL url = FilterMetadata.class.getResource("/FilterMetadata.xml");
        FilterMetadata localFilterMetadata = (FilterMetadata) ser.deserialize(url, null);

        // 文件格式：FilterMetadata.{lang}.xml，取值方式：Lang.zh_CN.toString()
        ser.setOnlyLocaleVale(true);
        // Every Lang value is tried in enum order; a language with no resource file is skipped,
        // and each found file overlays the result of the earlier ones.
        for (Lang lang : Lang.values()) {
            URL localeResourceUrl = FilterMetadata.class.getClassLoader()
                .getResource("FilterMetadata." + lang.toString() + ".xml");
            if (localeResourceUrl != null) {
                ser.getBinder().setLCId(lang.toString());
                localFilterMetadata = (FilterMetadata) ser.deserialize(localeResourceUrl, localFilterMetadata);
            }
        }

        return localFilterMetadata;
    }
    
    /**
     * Clear cache
     */
    public static synchronized void cleareCache() {
    	FilterMetadataLocalCache.remove();
    }
    
    /** The Constant FILTER_META_ID. */
    public static final String FILTER_META_ID = "269QKQ0Q4X58";
    /**
     * Gets the filter metadata.
     *
     * @return the filter metadata
     */
    public static synchronized FilterMetadata get() {
        FilterMetadata filterMetadata = FilterMetadataLocalCache.get();
        if (filterMetadata == null) {
            FilterMetadata localFilterMetadata = getFromXml();
            filterMetadata = loadLangFromDB(localFilterMetadata);
            FilterMetadataLocalCache.put(filterMetadata);
        }
        return filterMetadata;
    }

    /**
     * Reads the language rows stored under FILTER_META_ID in the meta database and overlays them;
     * with no rows it returns its input unchanged.
     */
    private static FilterMetadata loadLangFromDB(FilterMetadata localFilterMetadata) {
        // 载入语言包
        String sql = "select flocaleid,fdata from t_meta_formdesign_l where fid = '" + FILTER_META_ID + "'";
        List<Map<String, String>> xmlList = new ArrayList<Map<String, String>>();
        // The callback fills xmlList as a side effect, and the value DB.query returns is ignored.
        // Each row becomes a map with the keys lcid and xml, so the data remains after the result
        // set is closed.
        DB.query(DBRoute.meta, sql, rs -> {
            while (rs.next()) {
                Map<String, String> map1 = new HashMap<String, String>();
                map1.put("lcid", rs.getString("flocaleid"));
                map1.put("xml", rs.getString("fdata"));
                xmlList.add(map1);
            }
            return xmlList;
        });
        // Only when rows exist is the object copied; otherwise the instance built from the
        // classpath is returned as it is.
        if (xmlList.size() > 0) {
            List<IDataEntityType> dts = new ArrayList<IDataEntityType>();
            dts.add(OrmUtils.getDataEntityType(FilterMetadata.class));
            dts.add(OrmUtils.getDataEntityType(CompareCategory.class));
            dts.add(OrmUtils.getDataEntityType(CompareType.class));
            // 做个对象深度拷贝
            localFilterMetadata = (FilterMetadata) cloneObject(dts, localFilterMetadata, Lang.zh_CN.toString());
            DcxmlSerializer ser = new DcxmlSerializer(dts);
            ser.setOnlyLocaleVale(true);
            // Rows are applied in query order with the binder locale switched per row; if two rows
            // share an lcid, the later row's values are applied last.
            for (Map<String, String> map : xmlList) {
                ser.getBinder().setLCId(map.get("lcid"));
                ser.deserializeFromString(map.get("xml"), localFilterMetadata);
            }
            return localFilterMetadata;
        }
        return localFilterMetadata;
    }

    /**
     * Deep copy by round trip: serialize the entity to an XML string under lcid, then deserialize
     * that string with no base object.
     */
    private static Object cloneObject(List<IDataEntityType> dts, Object entity, String lcid) {
        String xml = toXml(dts, entity, null, lcid);
        return toObject(dts, xml, lcid, null);
    }

    private static Object toObject(List<IDataEntityType> dts, String xml, String lcid, Object base) {
        ListDcxmlBinder binder = new ListDcxmlBinder(true, dts);
        binder.setLCId(lcid);
        DcxmlSerializer ser = new DcxmlSerializer(binder);
        // Full locale values are enabled on both the write and the read, so texts of every
        // language travel through the copy.
        ser.setIsLocaleValueFull(true);
        return ser.deserializeFromString(xml, base);
    }

    private static String toXml(List<IDataEntityType> dts, Object entity, Object base, String lcid) {
        ListDcxmlBinder binder = new ListDcxmlBinder(true, dts);
        binder.setLCId(lcid);
        DcxmlSerializer ser = new DcxmlSerializer(binder);
        // Indentation and newlines only shape the intermediate XML text.
        ser.setIndent(true);
        ser.setNewlines(true);
        ser.setIsLocaleValueFull(true);
        return ser.serializeToString(entity, base);
    }

    /**
     * Gets the compare categories.
     *
     * @return the compare categories
     */
    @CollectionPropertyAttribute(collectionItemPropertyType = CompareCategory.class)
    public List<CompareCategory> getCompareCategories() {
        return compareCategories;
    }

    /**
     * Gets the compare type.
     *
     * @param compareGroupId the compare group id
     * @param compareTypeId the compare type id
     * @return the compare type
     */
    public CompareType getCompareType(String compareGroupId, String compareTypeId) {
        // compareGroupId may be one id or a comma list. For "1,2" with the type id present in both
        // categories, the type from category 1 is found first. The returned clone already carries
        // the groupId set by getCompareTypes, and null means no match. compareTypeId must not be
        // null, because equals is called on it.
        List<CompareType> compareTypes = getCompareTypes(compareGroupId);
        for (CompareType compareType : compareTypes) {
            if (compareTypeId.equals(compareType.getId())) {
                try {
                    return (CompareType) compareType.clone();
                }
                catch (CloneNotSupportedException e) {
                    // Wraps the checked exception, so callers only ever see a KDException from
                    // this method.
                    throw new KDException(e, new ErrorCode("CloneNotSupportedException:%s", "CompareType not support clone!"));
                }
            }
        }
        return null;
    }
    
    /**
     * @param compareGroupId (可以是,号隔开的id)
     */
    public List<CompareType> getCompareTypes(String compareGroupId) {
        // Every id must parse as an integer: "1, 2" throws NumberFormatException because of the
        // space before 2. Ids with no matching category add nothing to the list.
        List<CompareType> list = new ArrayList<>();
        String[] groupIds = compareGroupId.split(",");
        for (String groupId : groupIds) {
            int intGroupId = Integer.parseInt(groupId);
            for (CompareCategory cc : this.compareCategories) {
                // Category ids are compared ignoring case, and the break stops at the first match,
                // so a duplicated category id contributes only once per requested group.
                if (groupId.equalsIgnoreCase(cc.getId())) {
                    try {
                        CompareCategory compareCategory = (CompareCategory) cc.clone();
                        for (CompareType compareType : compareCategory.getCompareTypes()) {
                            // Stamps the requested group id on every type of the cloned category;
                            // for "3", each returned type gets groupId 3.
                            compareType.setGroupId(intGroupId);
                        }
                        // The result follows the order of the ids in compareGroupId, then each
                        // category's own type order, so repeating an id repeats its types.
                        list.addAll(compareCategory.getCompareTypes());

                    }
                    catch (CloneNotSupportedException e) {
                        throw new KDException(e, new ErrorCode("CloneNotSupportedException:%s", "CompareCategory not support clone!"));
                    }
                    break;
                }
            }

        }
        return list;
    }
    
    

    public CompareType getCompareTypeByCompareTypeId(String compareTypeId) {
        // Scans all categories in order and returns the first type with this id, whatever its
        // group. Unlike getCompareType, it does not clone the type itself and does not set its
        // groupId, and it returns null if nothing matches.
        for (CompareCategory cc : this.compareCategories) {
            try {
                CompareCategory compareCategory = (CompareCategory) cc.clone();
                for (CompareType type : compareCategory.getCompareTypes()) {
                    // equals is called on the stored id, so every type scanned before a match must
                    // have a non-null id.
                    if (type.getId().equals(compareTypeId)) {
                        return type;
                    }
                }

            }
            catch (CloneNotSupportedException e) {
                throw new KDException(e, new ErrorCode("CloneNotSupportedException:%s", "CompareCategory not support clone!"));
            }
        }
        return null;
    }

}
