/*
 * Extends the dynamic object type with two lazily built lookup caches and a way to derive a
 * trimmed copy that keeps only the requested properties. findProperty reads a case-insensitive
 * name index that also covers nested collection item types. getFields returns a copy of the
 * non-system field handles. Both caches are built on first use, kept current by addProperty, and
 * dropped after clone; sub() also drops the name index. getSubEntityType sorts the requested
 * names, clones this type, resolves each name on the clone (including "entry.field" paths),
 * registers it with its parent levels in an ExtractOption, and prunes every level with sub().
 * beginInit and endInit bracket setup, and endInit links multilingual text properties to the
 * locale collection.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.collect.BosCaseInsensitiveMap;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IFilterProperty;
import kd.bos.dataentity.metadata.IGeoPointProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.ExtractOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

/**
 * 实体类型 <p>管理属性索引、字段字典及子实体类型的生成</p>
 */
@SdkPublic
public abstract class EntityType extends DynamicObjectType implements ISupportInitialize {

    private static final long serialVersionUID = 1120196914636102277L;
    /**
     * True only between beginInit and endInit. Being transient, a deserialized instance starts
     * with it false.
     */
    private transient boolean _isInitialize;

    /**
     * Case-insensitive index over this type and every nested collection item type. It stays null
     * until createPropIndexs runs, and is set back to null after clone and after sub so that it is
     * rebuilt from the current property list.
     */
    protected transient Map<String, IDataEntityProperty> propindexs;

    /**
     * Insertion-ordered map of the non-system field handles. It is volatile so that the
     * double-checked build in createFieldsDictionary publishes a fully filled map to other
     * threads.
     */
    protected transient volatile Map<String, IDataEntityProperty> fields;

    private int ruleCount;

    /**
     * 标准构造函数
     */
    public EntityType() {

    }

    /**
     * 初始化实体
     *
     * @param name 数据实体唯一对象名称
     */
    public EntityType(String name) {
        super(name);
    }

    @SimplePropertyAttribute
    public int getRuleCount() {
        return ruleCount;
    }

    public void setRuleCount(int ruleCount) {
        this.ruleCount = ruleCount;
    }

    /**
     * 通过属性名称获得属性
     *
     * @param name 属性名称
     * @return 指定名称属性
     */
    @KSMethod
    public IDataEntityProperty findProperty(String name) {
        // The first call walks this type and all nested item types to build the index; later calls
        // are a single map lookup that ignores case.
        createPropIndexs();
        return propindexs.get(name);
    }

    @KSMethod
    public Map<String, IDataEntityProperty> getFields() {
        createFieldsDictionary();
        // A fresh map is returned on every call, so callers may modify it without changing the
        // cache. Entries keep the order of the properties.
        Map<String, IDataEntityProperty> fieldProps = new LinkedHashMap<>();
        fieldProps.putAll(fields);
        return fieldProps;
    }

    /**
     * 动态添加属性
     *
     * @param prop 数据属性实体
     */
    @Override
    public void addProperty(DynamicProperty prop) {
        super.addProperty(prop);
        // Re-reads the property by name, so the caches below hold the instance that this type
        // returns from getProperty.
        prop = this.getProperty(prop.getName());
        // Each cache is updated only if it has already been built. A cache that has not been built
        // yet picks up the new property when it is first created.
        if (this.propindexs != null)
            createPropIndex(this, prop, this.propindexs);
        if (this.fields != null) {
            IDataEntityProperty property = createFieldDictionary(prop);
            if (property != null)
                fields.put(property.getName(), property);
        }

    }

    /**
     * 创建属性索引
     */
    public void createPropIndexs() {
        if (this.propindexs == null) {
            // The index is filled in a local map and assigned only at the end. If the walk throws,
            // the field therefore stays null rather than partly filled.
            Map<String, IDataEntityProperty> tmpMap = new BosCaseInsensitiveMap();
            createPropIndexs(this, tmpMap);
            this.propindexs = tmpMap;
        }
    }

    /**
     * 通过数据对象类型加载所有属性
     *
     * @param type 数据对象类型
     * @param map  属性集合
     */
    protected void createPropIndexs(IDataEntityType type,
                                    Map<String, IDataEntityProperty> map) {
        // Called once for the root type, and again through createPropIndex for each collection
        // item type, so all levels go into one shared map.
        for (IDataEntityProperty prop : type.getProperties()) {
            createPropIndex(type, prop, map);
        }

    }

    private void createPropIndex(IDataEntityType type,
                                 IDataEntityProperty prop,
                                 Map<String, IDataEntityProperty> map) {
        /*
         * 主键、分录的序号及树形子分录的pid前面都要加上类型名前缀, 否则无法区分主表和分录的同名属性
         */
        if (prop == type.getPrimaryKey()) {
            map.put(type.getName() + "." + prop.getName(), prop);
        } else if (type instanceof EntryType
                && ("seq".equals(prop.getName()) || (type instanceof TreeSubEntryType
                && "pid".equals(prop.getName())))) {
            map.put(type.getName() + "." + prop.getName(), prop);
        } else {
            // Any other name is stored bare. A nested property with the same bare name as an
            // earlier one therefore replaces it in the index.
            map.put(prop.getName(), prop);
        }
        if (prop instanceof ICollectionProperty) {
            // Entry and other collection item types are indexed recursively, so a field inside an
            // entry can be found by its bare name from the top-level type. Locale collections are
            // not descended into.
            if (!(prop instanceof DynamicLocaleProperty))
                createPropIndexs(((ICollectionProperty) prop).getItemType(), map);
        }
    }

    private void createFieldsDictionary() {
        // Double-checked locking: the unlocked test avoids taking the monitor once the map exists,
        // and the second test stops two threads that both saw null from building the map twice.
        if (null == this.fields) {
            synchronized (this) {
                if (null == this.fields) {
                    Map<String, IDataEntityProperty> fieldProps = new LinkedHashMap<>();
                    for (IDataEntityProperty prop : this.getProperties()) {
                        IDataEntityProperty property = createFieldDictionary(prop);
                        if (property != null)
                            fieldProps.put(property.getName(), property);
                    }
                    this.fields = fieldProps;
                }
            }
        }
    }

    private IDataEntityProperty createFieldDictionary(IDataEntityProperty prop) {
        // Only a field handle that is not a system field counts. Everything else yields null,
        // which both callers skip.
        if (prop instanceof IFieldHandle && !((IFieldHandle) prop).isSysField()) {
            return prop;
        }
        return null;

    }


    protected DynamicSimpleProperty createLocaleTypePkProperty() {
        return new VarcharProp();
    }

    /**
     * 判断当前类型是否需要排除出数据库相关处理
     *
     * @return 别名为空时返回true
     */
    @Override
    @KSMethod
    public boolean isDbIgnore() {
        return StringUtils.isBlank(getAlias());
    }

    protected DynamicSimpleProperty createLocaleTypeLocaleProperty() {
        return new VarcharProp();
    }

    /**
     * 通过属性名称列表获得子实体类型
     *
     * @param properties 属性名称列表
     * @return 符合，排除属性名称玲表子实体类型
     */
    @KSMethod
    public final EntityType getSubEntityType(Collection<String> properties) {
        final Set<String> setprops = getSubEntityTypeProperties(properties);
        // Duplicates were already removed by the set. Sorting makes equal selections give the same
        // order whatever the input order, so the extend name built later is the same: {"b","a"}
        // and ["a","b"] both end in "[a,b]".
        final List<String> props = Collections.list(Collections.enumeration(setprops));
        Collections.sort(props);
        return createSubEntityType(props);
    }

    protected Set<String> getSubEntityTypeProperties(Collection<String> properties) {
        // A Set argument is returned as it is; any other collection is copied into a HashSet,
        // which drops duplicates. A null argument fails with a NullPointerException in the loop.
        Set<String> setprops = null;
        if (properties instanceof Set)
            setprops = (Set<String>) properties;
        else {
            setprops = new HashSet<>(16);
            for (String prop : properties) {
                setprops.add(prop);
            }
        }
        return setprops;
    }

    /**
     * 创建子实体类型
     *
     * @param props 属性名称列表
     * @return 符合，排除属性名称玲表子实体类型
     */
    protected EntityType createSubEntityType(List<String> props) {
        EntityType eType = null;
        try {
            // The trimming runs on a clone, so this type keeps all of its properties. afterClone
            // clears the clone's caches, so the clone rebuilds its indexes from its own
            // properties.
            eType = (EntityType) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return eType.createSubEntityTypeInner(props);
    }

    /**
     * Trims this instance in place and returns it. It is reached through createSubEntityType,
     * which passes a fresh clone.
     */
    EntityType createSubEntityTypeInner(List<String> props) {
        final ExtractOption option = new ExtractOption();
        // With ref ids included, sub() also keeps the reference id property that belongs to each
        // kept basedata or bill reference property.
        option.setIncludeRefId(true);
        MasterBasedataProp masterProp = null;
        List<String> refMasterProps = new ArrayList<>();

        // Keyed by entry property name. The value is the entry property while its foreign key
        // field has not been selected, and null once it has been.
        Map<String, EntryProp> fkFieldMap = new HashMap<>(6);
        // May append item-class type property names to props. The loop below therefore also
        // handles those names, and they come after the sorted ones.
        supplementItemClassType(props);
        // When this type has no properties, every requested name is written into the extend name
        // even though none of them resolves.
        boolean isEmptyPropCollection = this.getProperties() == null || this.getProperties().isEmpty();
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (String prop : props) {
            String[] paths = prop.split("\\.");
            // Only the first segment is looked up on this type. For "entryentity.qty" that is
            // "entryentity".
            IDataEntityProperty p = findProperty(paths[0]);
            boolean effectiveProp = p != null || isEmptyPropCollection;

            if (p instanceof EntryProp && paths.length > 1) {
                String path = "";
                // Joins the remaining segments back together: "entryentity.material.name" gives
                // the path "material.name", which is looked up in the entry's item type. Its name
                // index is tried first, and then getProperty.
                StringBuilder buf = new StringBuilder(paths[1]);
                for (int i = 2; i < paths.length; i++) {
                    buf.append('.').append(paths[i]);
                }
                path = buf.toString();

                IDataEntityProperty findProp = ((EntryType) ((EntryProp) p).getItemType()).findProperty(path);
                if (findProp == null) {
                    findProp = ((EntryType) ((EntryProp) p).getItemType()).getProperty(path);
                }

                // 记录外键字段未被选中的分录，已选中外键字段的分录记为null
                String fkFieldName = ((EntryProp) p).getFkFieldName();
                if (StringUtils.isNotEmpty(fkFieldName)) {
                    fkFieldName = fkFieldName.toLowerCase(Locale.ENGLISH);

                    if (!fkFieldMap.containsKey(p.getName())) {
                        // The foreign key name is compared in lower case with the selected field's
                        // alias. The first selection of an entry decides the initial state.
                        if (null != findProp && fkFieldName.equals(findProp.getAlias())) {
                            fkFieldMap.put(p.getName(), null);
                        } else {
                            fkFieldMap.put(p.getName(), (EntryProp) p);
                        }
                    } else {
                        // A later selection can only turn a pending entry into null; once an entry
                        // is null it stays null. So selecting "entry.a" and then the key field
                        // "entry.fk" ends with null, and no key field is added.
                        EntryProp entryP = fkFieldMap.get(p.getName());
                        if (entryP != null && null != findProp) {
                            if (StringUtils.equals(fkFieldName, findProp.getAlias())) {
                                fkFieldMap.put(p.getName(), null);
                            }
                        }
                    }
                }

                // From here on, p is the nested field. If it was not found, nothing is registered,
                // but the name can still reach the extend name because effectiveProp came from the
                // entry.
                p = findProp;
            }
            if (p != null) {
                registerSubProp(option, p);
                if (p instanceof MasterBasedataProp) {
                    // Only the last master basedata property met in the sorted order is kept.
                    // Reference paths from all of them, such as "name" from "masterid.name",
                    // collect in refMasterProps.
                    masterProp = (MasterBasedataProp) p;
                    if (paths.length > 1) {
                        refMasterProps.add(prop.substring(p.getName().length() + 1));
                    }
                }
            }
            if (effectiveProp) {
                sb.append(prop).append(',');
            }
        }

        // 为外键字段未被选中的分录补充登记外键字段
        for (Map.Entry<String, EntryProp> entry : fkFieldMap.entrySet()) {
            // A null value means the key field was selected and registered in the main loop.
            EntryProp p = entry.getValue();
            if (p == null) {
                continue;
            }
            // The key field is matched by alias, not by name, against the entry item type's
            // properties. Registering it keeps the link column in the trimmed entry.
            String fkFieldName = p.getFkFieldName().toLowerCase();
            IDataEntityProperty fkField = null;
            for (IDataEntityProperty dataProp : p.getItemType().getProperties()) {
                if (fkFieldName.equals(dataProp.getAlias())) {
                    fkField = dataProp;
                    break;
                }
            }
            if (null != fkField) {
                registerSubProp(option, fkField);
            }
        }

        if (masterProp != null) {
            // 未指定引用属性且尚无引用类型时，默认引用id
            if (masterProp.getComplexType() == null && refMasterProps.isEmpty()) {
                refMasterProps.add("id");
            }

            if (!refMasterProps.isEmpty()) {
                RefPropType refProp = new RefPropType();
                refProp.setId(masterProp.getBaseEntityId());
                refProp.setMaster(true);
                refProp.setProps(StringUtils.join(refMasterProps.toArray(), ","));
                List<RefPropType> refPropTypes = new ArrayList<>();
                refPropTypes.add(refProp);
                // The reference type comes from RefEntityTypeCache for the master's base entity
                // id, and the requested paths are joined with commas, for example "id,name".
                RefEntityType refMasterType = (RefEntityType) RefEntityTypeCache.getRefTypes(refPropTypes, true)
                        .get(refProp.getId());
                // 标记为主实体类型的引用对象
                refMasterType.setCacheFlag("RefMasterType");
                masterProp.setComplexType(refMasterType);
            }
            // 以主实体引用类型的属性数和扩展名生成缓存标识
            String master_extname = masterProp.getComplexType().getExtendName();
            int master_propCount = masterProp.getComplexType().getProperties().size();
            // The flag joins the property count, the extend name length and the extend name hash
            // code. Three properties and an extend name of length 12 with hash h give "3_12_h".
            String cacheFlag = String.format("%s_%s_%s", master_propCount, master_extname.length(), master_extname.hashCode());
            this.setCacheFlag(cacheFlag);
        }

        // Removes the trailing comma. If no name was appended, the buffer is just "[" and nothing
        // is removed, so the extend name becomes "Name[]".
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(']');
        sub(option);
        // The extend name is the type name followed by the bracketed list, for example
        // "bill[billno,entryentity.qty]". It distinguishes this trimmed type from the full one.
        this.setExtendName(sb.insert(0, getName()).toString());
        return this;
    }

    /**
     * Registers the property under its parent type's name and then climbs the levels. An
     * entry-type parent registers the collection property that has the entry type's name; a JSON
     * sub-entry parent registers the property named with "_json" appended. Every level down to the
     * field is therefore kept. The climb stops when findProperty returns null.
     */
    private void registerSubProp(ExtractOption option, IDataEntityProperty p) {
        if (p != null) {
            option.register(p.getParent().getName(), new String[]{p.getName()});
            if (p.getParent() instanceof EntryType) {
                registerSubProp(option, this.findProperty(p.getParent().getName()));
            }
            if (p.getParent() instanceof JsonSubEntryType) {
                registerSubProp(option, this.findProperty(p.getParent().getName() + "_json"));
            }
        }
    }

    /**
     * Keeps the properties registered under this type's name, plus the primary key and every
     * filter property. It recurses into the item types of kept collections and adds the companion
     * properties of what it keeps. A type with no registered names keeps only the key and its
     * filter properties.
     */
    protected void sub(ExtractOption option) {
        Set<String> selectedProperties = option.GetExtractedProperties(this.getName());
        if (selectedProperties == null) {
            selectedProperties = new HashSet<String>(0);
        }

        // Shared by the two places that can add locale data, so at most one of them contributes.
        boolean addLocale = false;

        Map<String, IDataEntityProperty> newProperties = new LinkedHashMap<>(selectedProperties.size());

        for (IDataEntityProperty property : this.getProperties()) {
            String currentPropertyName = property.getName();
            if (exists(selectedProperties, currentPropertyName)
                    || property == this.getPrimaryKey()
                    || property instanceof IFilterProperty) {
                if ("multilanguagetext".equals(currentPropertyName)) {
                    if (!addLocale) {
                        newProperties.putIfAbsent(property.getName(), property);
                        addLocale = true;
                    }
                } else {
                    newProperties.putIfAbsent(property.getName(), property);
                }
                // An item type is trimmed in place with the same option, using the names
                // registered under its own type name.
                if (property instanceof DynamicCollectionProperty) {
                    DynamicCollectionProperty colp = (DynamicCollectionProperty) property;
                    if (colp.getItemType() instanceof EntityType) {
                        EntityType itemType = (EntityType) colp.getItemType();
                        itemType.sub(option);
                    }
                } else if (property instanceof BasedataProp && option.isIncludeRefId()) {
                    // Keeps the reference id property that belongs to the basedata property, when
                    // this type has one.
                    DynamicProperty refIdProp = this.getProperty(((BasedataProp) property).getRefIdPropName());
                    if (refIdProp != null) {
                        newProperties.putIfAbsent(refIdProp.getName(), refIdProp);
                    }
                } else if (property instanceof RefBillProp && option.isIncludeRefId()) {
                    DynamicProperty refIdProp = this.getProperty(((RefBillProp) property).getRefIdPropName());
                    if (refIdProp != null) {
                        newProperties.putIfAbsent(refIdProp.getName(), refIdProp);
                    }
                } else if (!addLocale && property instanceof MuliLangTextProp) {
                    // The first multilingual text property brings in the locale collection.
                    // Without it, the per-language values would be dropped.
                    DynamicCollectionProperty localeCollectionProp = getLocaleProperty();
                    newProperties.putIfAbsent(localeCollectionProp.getName(), localeCollectionProp);
                    addLocale = true;
                } else if (property instanceof IGeoPointProperty) {
                    // A geo point keeps its longitude, latitude and address properties; each is
                    // added only when present.
                    IDataEntityProperty longitudeProp = ((IGeoPointProperty) property).getLongitudeProperty();
                    if (longitudeProp != null) {
                        newProperties.putIfAbsent(longitudeProp.getName(), longitudeProp);
                    }
                    IDataEntityProperty latitudeProp = ((IGeoPointProperty) property).getLatitudeProperty();
                    if (latitudeProp != null) {
                        newProperties.putIfAbsent(latitudeProp.getName(), latitudeProp);
                    }
                    IDataEntityProperty addressProp = ((IGeoPointProperty) property).getAddressProperty();
                    if (addressProp != null) {
                        newProperties.putIfAbsent(addressProp.getName(), addressProp);
                    }
                }
            }
        }
        // New properties follow this type's original order, because the loop walks getProperties.
        // putIfAbsent keeps the first placement of a companion property.
        resetProperties(new ArrayList<>(newProperties.values()));
        // The property list has changed, so the name index is cleared and rebuilt on the next
        // findProperty.
        this.propindexs = null;
    }

    private static boolean exists(Set<String> array, String str) {
        if (array != null) {
            return array.contains(str);
        }
        return false;
    }


    /**
     * @see ISupportInitialize#beginInit()
     */
    @Override
    public void beginInit() {
        this._isInitialize = true;
    }

    /**
     * 是否处于初始化过程中
     *
     * @return 处于beginInit与endInit之间时返回true
     */
    public boolean isInitialized() {
        return this._isInitialize;
    }

    /**
     * @see ISupportInitialize#endInit()
     */
    @Override
    public synchronized void endInit() {
        this._isInitialize = false;
        // Must run after setup, once the locale collection and the text properties both exist, so
        // that each text property can be linked to its locale column.
        this.fillMuliLangTextProp();
        // The primary key is read once more at the end of initialization; its result is not used
        // here.
        this.getPrimaryKey();
    }

    protected void fillMuliLangTextProp() {
        DynamicCollectionProperty prop = this.getLocaleProperty();
        if (prop != null) {
            // Walks the locale item type's properties and links each one to the top-level property
            // of the same name. The link is made only when that property is a multilingual text
            // property.
            for (IDataEntityProperty p : prop.getItemType().getProperties()) {
                // 同名属性不一定是多语言文本属性
                IDataEntityProperty mp = this.getProperty(p.getName());
                if (mp instanceof MuliLangTextProp)
                    ((MuliLangTextProp) mp).setLocaleProperty(prop, (DynamicSimpleProperty) p);
            }
        }
    }

    @Override
    protected void afterClone() {
        super.afterClone();
        // Clearing both caches stops a clone from using maps built from another instance's
        // property list; each clone builds its own on first use.
        this.propindexs = null;
        this.fields = null;
    }

    /**
     * For every selected item-class property, appends its type property name unless it is already
     * selected or already queued. For example, ["itemclass"] with the type property
     * "itemclasstype" becomes ["itemclass","itemclasstype"].
     */
    private void supplementItemClassType(List<String> props) {
        List<String> itemClassTypes = new ArrayList<>(props.size());
        for (String prop : props) {
            IDataEntityProperty p = processSubProp(prop);
            if (p instanceof ItemClassProp) {
                ItemClassProp itemClassProp = (ItemClassProp) p;
                String typePropName = itemClassProp.getTypePropName();
                if (!props.contains(typePropName) && !itemClassTypes.contains(typePropName)) {
                    itemClassTypes.add(typePropName);
                }
            }
        }
        // The list is modified in place, so the caller must pass a mutable list; getSubEntityType
        // passes a fresh ArrayList.
        props.addAll(itemClassTypes);
    }

    private IDataEntityProperty processSubProp(String prop) {
        // Resolves a name the same way as the main loop in createSubEntityTypeInner, but does no
        // foreign-key bookkeeping. For an entry path, it returns the nested field or null.
        String[] paths = prop.split("\\.");
        IDataEntityProperty p = findProperty(paths[0]);
        if (p instanceof EntryProp && paths.length > 1) {
            String path = "";
            StringBuilder buf = new StringBuilder(paths[1]);
            for (int i = 2; i < paths.length; i++) {
                buf.append('.').append(paths[i]);
            }
            path = buf.toString();

            IDataEntityProperty findProp = ((EntryType) ((EntryProp) p).getItemType()).findProperty(path);
            if (findProp == null) {
                findProp = ((EntryType) ((EntryProp) p).getItemType()).getProperty(path);
            }

            p = findProp;
        }
        return p;
    }
}
