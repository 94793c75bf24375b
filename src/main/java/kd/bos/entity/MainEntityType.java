/*
 * Describes a root entity type together with its nested entry types, and caches the derived
 * structures that callers need. After metadata is loaded, endInit fetches the referenced entity
 * types, wires them into reference fields and adds a generated "_id" property for each link. It
 * then records the versions of those referenced types so checkRefEntityVer can later compare them
 * with stored versions. The entity, field and primary-key dictionaries are built lazily under
 * double-checked locking. Trimmed sub-entity types are cached either in a process-wide two-level
 * LRU map keyed by region or in a per-instance map with timeouts, depending on system properties
 * that are re-read whenever they change.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.collect.BosCaseInsensitiveMap;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.meta.resource.LargeTextLocaleString;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntityTreeNode;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TextProp;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.util.ConfigurationUtil;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.collections4.map.LRUMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 动态对象实体类型
 * 包含根实体类型，可能还有子实体类型(如分录实体类型)
 * 
 */
@KSObject
@SdkPublic
public class MainEntityType extends EntityType {

	/**
	 * System property names for the shared sub-entity cache: entries per region, number of
	 * regions, and the per-instance cache timeout in seconds.
	 */
	private static final String SUB_ENTITY_TYPE_CACHE_LRU_SUB_KEY = "mainentitytype.subentitytypecache.LRU.subsize";
	private static final String SUB_ENTITY_TYPE_CACHE_LRU_ENTITY_KEY = "mainentitytype.subentitytypecache.LRU.entitysize";
	private static final String SUB_ENTITY_TYPE_CACHE_TIME_OUT_KEY = "mainentitytype.subentitytypecache.timeout";
	private static final int DEFAULT_SUB_ENTITY_LRU_COUNT = 64;
	/**
	 * A value of zero or less switches createSubEntityType from the shared LRU to the per-instance
	 * map.
	 */
	private static int subEntityLRUCount;
	private static int subEntityLRUEntityCount;
	private static long subEntityTimeout;
	/**
	 * Outer LRU keyed by getCacheRegionKey(); each value is an inner LRU keyed by the property
	 * list text.
	 */
	private static Map<String, Map<String, MainEntityType>> subEntityTypeLRUCache;
	static {
		// 设置共享缓存配置项变更监听器
		ConfigurationUtil.observeChange(SUB_ENTITY_TYPE_CACHE_LRU_ENTITY_KEY,
				MainEntityType::onSystemConfigChanged);
		// Each listener re-reads all three properties, not just the one that changed.
		ConfigurationUtil.observeChange(SUB_ENTITY_TYPE_CACHE_LRU_SUB_KEY,
				MainEntityType::onSystemConfigChanged);
		ConfigurationUtil.observeChange(SUB_ENTITY_TYPE_CACHE_TIME_OUT_KEY,
				MainEntityType::onSystemConfigChanged);
		// Runs before the later static block creates Empty, so the shared map and counts already
		// exist when that instance's field initializers call createThisSubEntityTypeCache.
		onSystemConfigChanged(null, null);
	}

	private static void onSystemConfigChanged(Object key, Object newValue) {
		// Integer.getInteger reads JVM system properties, so the defaults apply when a property is
		// unset or not a valid number.
		int newSubEntityLRUEntityCount = Integer.getInteger(SUB_ENTITY_TYPE_CACHE_LRU_ENTITY_KEY, 2000);
		subEntityLRUCount = Integer.getInteger(SUB_ENTITY_TYPE_CACHE_LRU_SUB_KEY,
				DEFAULT_SUB_ENTITY_LRU_COUNT);
		// Seconds converted to milliseconds; the default 15 * 60 gives 900000 ms.
		subEntityTimeout = Long.getLong(SUB_ENTITY_TYPE_CACHE_TIME_OUT_KEY, 15L * 60) * 1000;
		// 取消缓存时，只将子类减为0，父类的缓存依然保留。
		if (newSubEntityLRUEntityCount <= 0) {
			// The outer map always keeps a positive capacity; for example, -1 or 0 becomes 2000.
			newSubEntityLRUEntityCount = 2000;
		}
		if (newSubEntityLRUEntityCount != subEntityLRUEntityCount || subEntityTypeLRUCache == null) {
			// The shared map is rebuilt only when its capacity changes, or on the first call, and
			// rebuilding discards every cached sub-entity type; changing only the timeout or the
			// inner size leaves existing regions in place.
			subEntityTypeLRUCache = Collections.synchronizedMap(new LRUMap(newSubEntityLRUEntityCount));
		}
		subEntityLRUEntityCount = newSubEntityLRUEntityCount;
	}

	private static Map<String, MainEntityType> createThisSubEntityTypeCache() {
		// A per-instance map exists only while the shared LRU is disabled; otherwise the field
		// stays null until getSubEntityTypeCache creates it.
		return subEntityLRUCount <= 0 ? new ConcurrentHashMap<>() : null;
	}

	static void reloadSystemConfig() {
		onSystemConfigChanged(null, null);
	}

	static int getSubEntityLRUCount() {
		return subEntityLRUCount;
	}

	static long getSubEntityTimeout() {
		return subEntityTimeout;
	}

	static long getSubEntityLRUEntityCount() {
		return subEntityLRUEntityCount;
	}

	private String userOption = "bos_useroptiontpl";
	private String appId;
	private String mainOrg;
	
	/**
	 * 缓存最后一次验证版本的时间，用于清除长期无效的缓存
	 */
	private transient long checkVersionTimeMillis;
	private PermissionControlType permissionControlType;
	private String inheritPath;
	private String bizAppNumber;
	/**
	 * 缓存的子实体类型(多编号对应一个实体类型)
	 */
	@Nullable
	private transient Map<String, MainEntityType> _subEntityTypeCache = createThisSubEntityTypeCache();
	/**
	 * 名称与查询的版本号
	 */
    private transient Map<String, String> refEntityTypeVer = new ConcurrentHashMap<>();
	protected List<RefPropType> refPropTypes = new ArrayList<>();
	transient volatile Map<String, EntityType> dctEntitys;
	/**
	 * Both dictionaries are volatile so that the double-checked builders publish fully built maps
	 * to other threads.
	 */
	transient volatile Map<String, IDataEntityProperty> dctFields;

	// 所有实体的主键属性
	transient List<ISimpleProperty> pkList = new ArrayList<>();
	private String version;
	private String bosver;
	private String versionControl;
	
	@SimplePropertyAttribute
	@KSMethod
	public String getVersionControl() {
		return versionControl;
	}

	public void setVersionControl(String versionControl) {
		this.versionControl = versionControl;
	}
	public List<ISimpleProperty> getPkList() {
		// The list is filled as a side effect of building the entity dictionary.
		createEntityDictionary();
		return pkList;
	}

    @Override
	@SimplePropertyAttribute
	@KSMethod
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getBOSVer() {
		return bosver;
	}

	public void setBOSVer(String bosver) {
		this.bosver = bosver;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = RefPropType.class)
	public List<RefPropType> getRefPropTypes() {
		// After endInit has wired at least one reference, this field is set to null, so the getter
		// returns null from then on.
		return refPropTypes;
	}

	@Override
	public synchronized void endInit() {
		super.endInit();
		if (refPropTypes != null && !refPropTypes.isEmpty()) {
			Map<String, DynamicObjectType> types;
			// Only the exact value "false" selects per-property loading; any other value,
			// including an unset property, loads the references in one batch for this entity.
			String baseRefBatchEnable = System.getProperty("base.refentity.batch.enable");
			if ("false".equals(baseRefBatchEnable)) {
				types = RefEntityTypeCache.getRefTypes(refPropTypes);
			} else {
				types = RefEntityTypeCache.getRefTypes(this);
			}
			// The generated id properties and reference types must be attached before the versions
			// are recorded and refPropTypes is released.
			fillRefType(this, types);
			for (Map.Entry<String, DynamicObjectType> it : types.entrySet()) {
				// 不是本身,并且有版本的才进行校验更新
				if (it.getValue() != null &&
						!StringUtils.equalsIgnoreCase(it.getValue().getName(), getName()) &&
						!StringUtils.isBlank(it.getValue().getVersion())) {
					// Self-references and types without a version are skipped, so they never cause
					// checkRefEntityVer to fail.
					refEntityTypeVer.put(it.getValue().getName(), it.getValue().getVersion());
				}
			}
			// 释放不再需要的引用
			refPropTypes = null;
		}
		// Drops this instance's shared cache region, so sub-entity types built before
		// initialization ended are not reused.
		subEntityTypeLRUCache.remove(this.getCacheRegionKey());
	}

	/**
	 * 使用于参考的实体是否是最新的实体
	 * @return <code>true</code>||<code>false</code>
	 */
	public boolean checkRefEntityVer() {
		// Returns false whenever isInitialized() is true; the version comparison runs only
		// otherwise.
		if (this.isInitialized()) {
			return false;
		}
		MetadataService service = ServiceFactory.getService(MetadataService.class);
		if (!refEntityTypeVer.isEmpty()) {
			// A name missing from the result is compared against "", so a recorded non-empty
			// version then counts as changed; for example, {"a":"3"} against {"a":"4"} returns
			// false.
			Map<String, String> dbVersion = service.batchLoadRuntimeMetadataVersion(refEntityTypeVer.keySet());
			// 对比所有参考实体版本信息，有任何一个不一致，则视为实体已更新
			for (Map.Entry<String, String> it : refEntityTypeVer.entrySet()) {
				if (!StringUtils.equals(it.getValue(), dbVersion.getOrDefault(it.getKey(), ""))) {
					return false;
				}
			}
		}
		return true;
	}

	protected Object readResolve() {
		// Transient fields are not restored by deserialization, so the primary-key list and the
		// per-instance cache are recreated here using the current configuration, along with the
		// reference version map.
		this.pkList = new ArrayList<>();
		this.refEntityTypeVer = new ConcurrentHashMap<>();
		this._subEntityTypeCache = createThisSubEntityTypeCache();
		return this;
	}

	@KSMethod
	public Map<String, EntityType> getAllEntities() {
		createEntityDictionary();
		Map<String, EntityType> allEntities = new LinkedHashMap<>();
		// Returns a copy in dictionary order, with the root first, so callers cannot change the
		// cached map.
		allEntities.putAll(dctEntitys);
		return allEntities;
	}

	private void createEntityDictionary() {
		if (dctEntitys == null) {
			synchronized (this) {
				if (dctEntitys == null) {
					// Filled into a local map and assigned only when complete, so a thread that
					// reads the volatile field never sees a partial dictionary.
					Map<String, EntityType> dctEntitysTemp = new LinkedHashMap<>(16);
					// When a child entity has the same name as an earlier one, the later entity
					// replaces the earlier entry in the map.
					dctEntitysTemp.put(getName(), this);
					List<EntityType> childEntities = getChildEntities(this);
					for (EntityType entityType : childEntities) {
						dctEntitysTemp.put(entityType.getName(), entityType);
					}
					dctEntitys = dctEntitysTemp;
				}
			}
		}
		// The empty check also triggers a rebuild on every call when no entity has a primary key,
		// and the result is then still empty.
		if (pkList.isEmpty()) {
			synchronized (this) {
				if (pkList.isEmpty()) {
					List<ISimpleProperty> pkListTemp = new ArrayList<>();
					// Keys follow dictionary order, so the root entity's primary key comes first
					// when it has one.
					for (Map.Entry<String, EntityType> entry : dctEntitys.entrySet()) {
						if (entry.getValue().getPrimaryKey() != null) {
							pkListTemp.add(entry.getValue().getPrimaryKey());
						}
					}
					pkList = pkListTemp;
				}
			}
		}
	}

	@Override
	protected EntityType createSubEntityType(List<String> props) {
		// The key is the list's text, for example "[number, name]"; the same names given in a
		// different order produce a separate cache entry.
		String propsKey = props.toString();
		MainEntityType type;
		// 不使用共享LRU缓存时
		if (subEntityLRUCount <= 0) {
			// 清理过期的子实体类型缓存
			removeThisOldSubEntityTypeCache();
			Map<String, MainEntityType> subEntityTypeCache = getSubEntityTypeCache();
			type = subEntityTypeCache.get(propsKey);
			if (null == type) {
				type = (MainEntityType)super.createSubEntityType(props);
				// Each new sub-type takes on this type's current unmodifiable flag.
				type.setUnmodifiable(this.isUnmodifiable());
				subEntityTypeCache.put(propsKey, type);
			}
			// Stamped on every hit as well as on creation, so a type that is in use keeps being
			// refreshed and is not expired.
			type.setCheckVersionTimeMillis(System.currentTimeMillis());
		} else {
			// Regions combine the tenant account and this instance's identity, so two loaded
			// copies of the same entity never share sub-types.
			String mapKey = this.getCacheRegionKey();
			Map<String, MainEntityType> subEntityTypeMap = subEntityTypeLRUCache.get(mapKey);
			if (subEntityTypeMap == null) {
				// Inner maps are created lazily, with the inner capacity that was configured at
				// the time of creation.
				subEntityTypeMap = Collections.synchronizedMap(new LRUMap(subEntityLRUCount));
				subEntityTypeLRUCache.put(mapKey, subEntityTypeMap);
			}
			type = subEntityTypeMap.get(propsKey);
			if (null == type) {
				type = (MainEntityType)super.createSubEntityType(props);
				type.setUnmodifiable(this.isUnmodifiable());
				subEntityTypeMap.put(propsKey, type);
			}
		}
		return type;
	}

	@NotNull
	private Map<String, MainEntityType> getSubEntityTypeCache() {
		Map<String, MainEntityType> subEntityTypeCache = _subEntityTypeCache;
		// 兼容老数据
		if (subEntityTypeCache == null) {
			subEntityTypeCache = new ConcurrentHashMap<>();
			_subEntityTypeCache = subEntityTypeCache;
		}
		return subEntityTypeCache;
	}

	/**
	 * 清理掉当前多编号的实体类型缓存
	 *     移除超时的缓存，数量超过上限时按顺序移除多余的缓存
	 */
	private void removeThisOldSubEntityTypeCache() {
		Map<String, MainEntityType> subEntityTypeCache = _subEntityTypeCache;
		// A timeout of zero or less disables both the expiry pass and the size cap.
		if (subEntityTimeout <= 0 || subEntityTypeCache == null) {
			return;
		}
		// 只通过第一个的时间，来判断后面的数据是否也是超时的
		MainEntityType first = null;
		for (MainEntityType item : subEntityTypeCache.values()) {
			// The map is a ConcurrentHashMap, so "first" is whichever entry iteration reaches
			// first, not the oldest one. When that entry has not expired, the expiry pass is
			// skipped even if other entries have.
			first = item;
			break;
		}
		long expiryTime = System.currentTimeMillis() - subEntityTimeout;
		if (first != null && first.getCheckVersionTimeMillis() < expiryTime) {
			subEntityTypeCache.entrySet()
					.removeIf(entry -> entry.getValue().getCheckVersionTimeMillis() < expiryTime);
		}
		if (subEntityTypeCache.size() > DEFAULT_SUB_ENTITY_LRU_COUNT) {
			// Trims to 21 below the cap rather than to the cap itself: with 70 entries,
			// removeCount is 70 + 21 - 64 = 27, so the first 27 entries in iteration order are
			// removed and 43 remain.
			AtomicInteger removeCount = new AtomicInteger(subEntityTypeCache.size() + 21 - DEFAULT_SUB_ENTITY_LRU_COUNT);
			subEntityTypeCache.entrySet().removeIf(entry -> removeCount.decrementAndGet() >= 0);
		}
	}

	/**
	 * Walks collection properties depth first. Each child entity is listed immediately before its
	 * own descendants, and collections whose item type is not an EntityType are ignored.
	 */
	private List<EntityType> getChildEntities(EntityType entityType) {
		List<EntityType> childEntities = new ArrayList<>();
		for (IDataEntityProperty property : entityType.getProperties()) {
			if (property instanceof ICollectionProperty) {
				ICollectionProperty collProp = (ICollectionProperty) property;
				if (collProp.getItemType() instanceof EntityType) {
					EntityType childEntity = (EntityType) collProp.getItemType();
					childEntities.add(childEntity);
					childEntities.addAll(getChildEntities(childEntity));
				}
			}
		}
		return childEntities;
	}

	// 拼装树的入参数
	public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode, boolean isIncludeEntry,
			boolean isAllNode) {
		// With entries included, the merged dictionary of every entity is used; otherwise only
		// this type's own fields.
		Map<String, IDataEntityProperty> fields;
		if (isIncludeEntry) {
			fields = getAllFields();
		} else {
			fields = getFields();
		}
		List<Map<String, Object>> cols = new ArrayList<>();
		for (IDataEntityProperty fieldProp : fields.values()) {
			// 只取字段
			if ((parentEntityTreeNode.isBaseData() && fieldProp.getParent() instanceof EntryType
					&& !parentEntityTreeNode.isNeedAddEntryRefField())
					|| !(fieldProp instanceof IFieldHandle) || (parentEntityTreeNode.isBaseData()
							&& fieldProp.getParent() instanceof EntryType
							&& (!parentEntityTreeNode.isNeedAddEntryRefField()
									|| !parentEntityTreeNode.getEntryRefFields().contains(fieldProp.getName())))) {
				// Skips properties that are not field handles. Under a base data node, it also
				// skips fields whose parent is an EntryType unless the node asks for entry
				// reference fields and lists this field's name; the first condition is covered by
				// the third.
				continue;
			}
			// The flag is set again for every field before delegating, so each field's node
			// creation sees the flag computed for that field.
			parentEntityTreeNode
					.setEntityRefField(fieldProp.getParent() instanceof EntryType
							&& parentEntityTreeNode.isNeedAddEntryRefField() &&
							parentEntityTreeNode.getEntryRefFields().contains(fieldProp.getName()));
			cols.addAll(((IFieldHandle) fieldProp).createEntityTreeNodes(parentEntityTreeNode, isAllNode));
		}
		return cols;
	}

	/**
	 * 获取全部字段包括分录
	 *
	 * @return java.util.Map<java.lang.String,kd.bos.dataentity.metadata.IDataEntityProperty>
	 */
	@KSMethod
	public Map<String, IDataEntityProperty> getAllFields() {
		createFieldDictionary();
		Map<String, IDataEntityProperty> allFields = new LinkedHashMap<>();
		// Returns a copy, so changes made by callers do not reach the shared dictionary.
		allFields.putAll(dctFields);
		return allFields;
	}

	private void createFieldDictionary() {
		if (dctFields == null) {
			synchronized (this) {
				if (dctFields == null) {
					Map<String, IDataEntityProperty> dctFieldsTemp = new LinkedHashMap<>();
					// The entity dictionary is needed first; its iteration order decides which
					// entity's field wins when names repeat across entities.
					createEntityDictionary();
					for (EntityType entityType : dctEntitys.values()) {
						dctFieldsTemp.putAll(entityType.getFields());
					}
					dctFields = dctFieldsTemp;
				}
			}
		}
	}

	// 填充引用
	protected void fillRefType(DynamicObjectType type, Map<String, DynamicObjectType> types) {
		// Ids and reference types are filled across the whole tree first, because the parent-link
		// pass looks up properties anywhere through findProperty.
		doFillRefType(type, types);
		fillRefParentProperty(type);
	}

	// 填充引用
	private void doFillRefType(DynamicObjectType type, Map<String, DynamicObjectType> types) {
		List<DynamicProperty> refIds = new ArrayList<>();
		// Iterates over a clone, so the generated id properties, which are added after the loop,
		// never show up among the properties being processed.
		Iterator<IDataEntityProperty> iterator = ((DataEntityPropertyCollection) type
				.getProperties().clone()).iterator();
		while (iterator.hasNext()) {
			IDataEntityProperty prop = iterator.next();
			// The first matching branch wins, so the order of these instanceof checks decides how
			// a property that matches several types is handled.
			if (prop instanceof ItemClassProp) {
				fillRefToItemClassProp(types, refIds, (ItemClassProp) prop);
			} else if (prop instanceof ItemClassTypeProp) {
				fillRefToItemClassTypeProp(types, (ItemClassTypeProp) prop);
			} else if (prop instanceof FlexProp) { // 灵活域字段
				FlexProp flexProp = (FlexProp) prop;
				DynamicObjectType dt = flexProp.getFlexDataType();
				flexProp.setComplexType(dt);
				// 给关系类型字段创建一个原始类型字段（如long、text、decimal等）
				DynamicSimpleProperty pRefId = new LongProp(true);
				// Without an alias the id property is marked dbIgnore; with one, it takes the
				// field's alias and table group.
				if (StringUtils.isBlank(prop.getAlias())) {
					pRefId.setDbIgnore(true);
				} else {
					pRefId.setAlias(prop.getAlias());
					pRefId.setTableGroup(((FlexProp) prop).getTableGroup());
				}
				pRefId.setPrimaryKey(false);
				// Named after the field, so a field "material" gets "material_id", and the field
				// keeps both the name and the property object.
				pRefId.setName(prop.getName() + "_id");
				refIds.add(pRefId);
				flexProp.setRefIdPropName(prop.getName() + "_id");
				flexProp.setRefIdProp(pRefId);
			} else if (prop instanceof BasedataProp) {
				fillRefToBaseDataProp(types, refIds, (BasedataProp) prop);
			} else if (prop instanceof RefBillProp) {
				fillRefToRefBillProp(types, refIds, (RefBillProp) prop);
			} else if (prop instanceof EntryProp) { // 处理子实体
				// Entry and multi-select item types are processed recursively, so their generated
				// ids are added to the nested type and not to this one.
				doFillRefType((EntityType) ((EntryProp) prop).getItemType(), types);
			} else if (prop instanceof MulBasedataProp) { // 处理多选基础资料
				doFillRefType((DynamicObjectType) ((MulBasedataProp) prop).getItemType(), types);
			} else if (prop instanceof LargeTextProp){
				// 将大文本对应tag字段的显示名称转换为大文本多语言串
				DynamicProperty tagProp = type.getProperty(prop.getName()+ "_tag");
				if (tagProp instanceof TextProp){
					LocaleString displayName = tagProp.getDisplayName();
					if (displayName != null){
						LargeTextLocaleString largeTextLocaleValue = new LargeTextLocaleString();
						largeTextLocaleValue.setResName(displayName.getResName());
						largeTextLocaleValue.setResourceId(displayName.getResourceId());
						largeTextLocaleValue.setRuntimeRes(displayName.isRuntimeRes());
						largeTextLocaleValue.setResourceProvider(displayName.getResourceProvider());
						largeTextLocaleValue.putAll(displayName);
						tagProp.setDisplayName(largeTextLocaleValue);
					}
				}
			}
		}
		for (DynamicProperty prop : refIds) {
			type.addProperty(prop);
		}
	}

	/**
	 * 回填分录对父实体属性的引用标记，以及基础资料字段与弹性域字段的关联控制关系
	 * @param type 动态实体
	 */
	private void fillRefParentProperty(DynamicObjectType type) {
		// Base data fields are collected by name within this level only; a flex field is linked
		// only when its base property key names a base data field in the same type.
		Map<String, BasedataProp> baseProps = new HashMap<>(16);
		List<FlexProp> flexProps = new ArrayList<>(16);
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof ItemClassProp) {
				ItemClassProp itemProp = (ItemClassProp) prop;
				// 多对一
				if (itemProp.getParent() instanceof EntryType &&
						(findProperty(itemProp.getTypePropName()).getParent() instanceof MainEntityType)) {
					((EntryType) itemProp.getParent()).setRefParentProperty(true);
				}
			} else if (prop instanceof EntryProp) { // 处理子实体
				fillRefParentProperty((EntityType) ((EntryProp) prop).getItemType());
			} else if (prop instanceof MulBasedataProp) { // 处理多选基础资料
				fillRefParentProperty((DynamicObjectType) ((MulBasedataProp) prop).getItemType());
			} else if (prop instanceof FlexProp) {
				flexProps.add((FlexProp) prop);
			} else if (prop instanceof BasedataProp) {
				baseProps.put(prop.getName(), (BasedataProp) prop);
			}
		}
		for (FlexProp prop : flexProps) {
			String baseKey = prop.getBasePropertyKey();
			BasedataProp bdprop = baseProps.get(baseKey);
			if (bdprop != null) {
				bdprop.addRelationControlledProp(prop);
			}
		}
	}

	/**
	 * Each listed id replaces the item type, so the type of the last id is the one kept, and a
	 * missing id sets null.
	 */
	private void fillRefToItemClassTypeProp(Map<String, DynamicObjectType> types, ItemClassTypeProp prop) {
		List<String> baseEntityIds = prop.getBaseEntityIds();
		for (String baseEntityId : baseEntityIds) {
			prop.setItemType(types.get(baseEntityId));
		}

	}

	/**
	 * Unlike the base data and bill cases, the id property is created even when no referenced type
	 * is available; types is not used here.
	 */
	private void fillRefToItemClassProp(Map<String, DynamicObjectType> types, List<DynamicProperty> refIds,
			ItemClassProp prop) {
		// 给关系类型字段创建一个原始类型字段（如long、text、decimal等）
		DynamicSimpleProperty pRefId = new LongProp(true);
		if (StringUtils.isBlank(prop.getAlias())) {
			pRefId.setDbIgnore(true);
		} else {
			pRefId.setAlias(prop.getAlias());
			pRefId.setTableGroup(prop.getTableGroup());
		}
		pRefId.setPrimaryKey(false);
		pRefId.setName(prop.getName() + "_id");
		refIds.add(pRefId);
		prop.setRefIdPropName(prop.getName() + "_id");
		prop.setRefIdProp(pRefId);

	}

	private void fillRefToBaseDataProp(Map<String, DynamicObjectType> types, List<DynamicProperty> refIds,
			BasedataProp prop) {
		DynamicObjectType dt = types.get(prop.getBaseEntityId());
		// When the referenced base data type was not loaded, the field gets neither a complex type
		// nor an id property.
		if (dt != null) {
			prop.setComplexType(dt);
			DynamicSimpleProperty pRefId = prop.createRefIDProp();
			pRefId.setPrimaryKey(false);
			if (StringUtils.isBlank(prop.getAlias())) {
				pRefId.setDbIgnore(true);
			} else {
				pRefId.setAlias(prop.getAlias());
				pRefId.setTableGroup(prop.getTableGroup());
			}
			pRefId.setName(prop.getName() + "_id");
			refIds.add(pRefId);
			prop.setRefIdPropName(prop.getName() + "_id");
			prop.setRefIdProp(pRefId);
		}
	}

	private void fillRefToRefBillProp(Map<String, DynamicObjectType> types, List<DynamicProperty> refIds,
			RefBillProp prop) {
		// Looked up by the bill entity id, and handled like base data: nothing is added when the
		// type is missing.
		DynamicObjectType dt = types.get(prop.getBillEntityId());
		if (dt != null) {
			prop.setComplexType(dt);
			DynamicSimpleProperty pRefId = prop.createRefIDProp();
			pRefId.setPrimaryKey(false);
			if (StringUtils.isBlank(prop.getAlias())) {
				pRefId.setDbIgnore(true);
			} else {
				pRefId.setAlias(prop.getAlias());
				pRefId.setTableGroup(prop.getTableGroup());
			}
			pRefId.setName(prop.getName() + "_id");
			refIds.add(pRefId);
			prop.setRefIdPropName(prop.getName() + "_id");
			prop.setRefIdProp(pRefId);
		}
	}

	/**
	 * A shared instance named "empty"; it is created after the configuration block has run.
	 */
	public static final MainEntityType Empty;

	static {
		Empty = new MainEntityType();
		Empty.setName("empty");
	}

	private static final long serialVersionUID = -2023817046480057938L;

	/**
	 * 获取缺省布局的用户交互方案标识
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("bos_useroptiontpl")
	public String getUserOption() {
		return userOption;
	}

	/**
	 * 设置缺省布局的用户交互方案标识
	 *
	 * @param userOption 用户交互方案标识
	 */
	public void setUserOption(String userOption) {
		this.userOption = userOption;
	}

	/**
	 * 获取主业务组织字段标识
	 *
	 * @return 主业务组织字段标识
	 */
	@SimplePropertyAttribute
	@KSMethod
	public String getMainOrg() {
		return mainOrg;
	}

	/**
	 * 设置主业务组织字段标识
	 *
	 * @param mainOrg 主业务组织字段标识
	 */
	public void setMainOrg(String mainOrg) {
		this.mainOrg = mainOrg;
	}

	/**
	 * 获取所属的应用标识
	 * 
	 * @return 所属的应用标识
	 */
	@SimplePropertyAttribute
	public String getAppId() {
		return appId;
	}

	/**
	 * 设置所属的应用标识
	 * 
	 * @param appId 所属的应用标识
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	@SimplePropertyAttribute
	public String getBizAppNumber() {
		return bizAppNumber;
	}

	public void setBizAppNumber(String bizAppNumber) {
		this.bizAppNumber = bizAppNumber;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}

	public boolean isInheritFrom(String entityNumber) {
		if (this.inheritPath == null) {
			return false;
		}
		// Matches exact, case-sensitive comma-separated entries without trimming: "a,b" contains
		// "b", but "a, b" does not.
		String[] inheritNumbers = this.inheritPath.split(",");
		for (String number : inheritNumbers) {
			if (number.equals(entityNumber)) {
				return true;
			}
		}
		return false;
	}

	public synchronized PermissionControlType getPermissionControlType() {
		if (permissionControlType == null) {
			// Loaded once from the metadata cache by entity name; when none is found, a new
			// default object is stored so the lookup is not repeated.
			permissionControlType = EntityMetadataCache.getPermissionControlType(getName());
			if (permissionControlType == null) {
				permissionControlType = new PermissionControlType();
			}
		}
		return permissionControlType;
	}

	public synchronized void setPermissionControlType(PermissionControlType permissionControlType) {
		this.permissionControlType = permissionControlType;
	}

	public long getCheckVersionTimeMillis() {
		return checkVersionTimeMillis;
	}

	public void setCheckVersionTimeMillis(long checkVersionTimeMillis) {
		this.checkVersionTimeMillis = checkVersionTimeMillis;
	}

	public Object clone() throws CloneNotSupportedException {
		// Resets the lazy dictionaries, so the copy rebuilds them from its own properties instead
		// of sharing the original's maps.
		MainEntityType cloneDT = (MainEntityType) super.clone();
		cloneDT.dctEntitys = null;
		cloneDT.dctFields = null;
		cloneDT.pkList = new ArrayList<>(10);
		return cloneDT;
	}

	public synchronized void createPropIndexsNoCache() {
		// The index is built into a new case-insensitive map and assigned only when complete, so
		// propindexs is never seen half filled.
		Map<String, IDataEntityProperty> tmpMap = new BosCaseInsensitiveMap();
		createPropIndexs(this, tmpMap);
		propindexs = tmpMap;
	}

	public void clearSubEntityTypecache() {
		// Clears both cache modes, so a later sub-type request builds new types.
		this._subEntityTypeCache = createThisSubEntityTypeCache();
		subEntityTypeLRUCache.remove(this.getCacheRegionKey());
	}

	public void clearRefEntityTypeVer() {
		refEntityTypeVer = new ConcurrentHashMap<>();
	}

	protected String getCacheRegionKey() {
		// "__default__" stands in for the account when no request context is present, for example
		// in a background thread.
		String accountId = "__default__";
		if (RequestContext.get() != null) {
			// 多租户区域
			accountId = RequestContext.get().getAccountId();
		}
		// 加入实例的 identityHashCode 以区分同名实体的不同实例
		return accountId + "." + getName() + "." + System.identityHashCode(this);
	}

	/**
	 * 获取根据实体编号，在当前租户下的缓存 key
	 * @param entityTypeName 实体编号
	 * @return java.lang.String
	 */
	@Deprecated
	protected String getCacheMapKey(String entityTypeName) {
		// Unlike getCacheRegionKey, this key has no instance identity, so every loaded copy of the
		// same entity maps to the same key within one account.
		String accountId = "__default__";
		if (RequestContext.get() != null) {
			// 多租户区域
			accountId = RequestContext.get().getAccountId();
		}
		return accountId + "." + entityTypeName;
	}
}
