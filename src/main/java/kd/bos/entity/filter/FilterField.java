/*
 * Describes one filterable field, resolved from a dotted property path on an entity type into a
 * source property plus up to two chained reference properties, for example a base data field and
 * then a field of that base data. The static factories walk the path. They insert the fbasedataid
 * step after multi-select base data, strip query-entity and entry prefixes, and let the source
 * property's IFieldHandle build the instance, which is then patched with the caller's name, main
 * type and last base data property. The constructor derives the ORM full name, caption, SQL type,
 * compare types and combo items from the chained properties. createFilterColumn turns the result
 * into a map describing the filter column, and convertToId rewrites a field on a referenced entity
 * into one on that entity's primary key.
 */
package kd.bos.entity.filter;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.PrivacyCenterTools;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.privacy.PrivacyDataCenterManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.CompareTypeField;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ICompareTypeConfig;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.IRefBillField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * Instances are equal and hash by fieldName alone, so two fields with the same dotted name collide
 * in sets and maps even when built from different properties; fieldName must be non-null for
 * equals and hashCode to work.
 */
@SdkPublic
public class FilterField {

	Log log = LogFactory.getLog(FilterField.class);

	/**
	 * Name of the property inside a multi-select base data item collection that holds the
	 * referenced base data; the factories insert it into paths so that mulbd.name becomes
	 * mulbd.fbasedataid.name, and the dotted variant is appended when building ORM full names.
	 */
	public static final String FBASEDATAID = "fbasedataid";
	public static final String FBASEDATAID2 = ".fbasedataid";

	private int seq;
	private String entityKey;
	private String subEntityName;
	/**
	 * Dotted path the filter is addressed by; the constructor joins the property names into it,
	 * but innerCreate then overwrites it with the caller's original path, and equals, hashCode and
	 * toString all use it.
	 */
	private String fieldName;
	/**
	 * ORM path with each level qualified by its entry or sub entry name (see
	 * buildPropORMFullNameByName), and for query entities also prefixed with the join property
	 * name.
	 */
	private String fullFieldName;
	private LocaleString caption;
	/**
	 * Deepest property of the chain: refProp2 when set, else refProp1, else srcFieldProp; its
	 * control type, client type, default compare types and combo items drive the column.
	 */
	private IDataEntityProperty fieldProp;
	private String srcFieldKey;
	private IDataEntityProperty srcFieldProp; // 最底层结构，三级结构中的第一级
	private String refPropKey1;
	/**
	 * Second level of the path, a property of the entity srcFieldProp refers to; refProp2 is the
	 * third level and is only set together with refProp1 by the conversions.
	 */
	private IDataEntityProperty refProp1;
	private String refPropKey2;
	private IDataEntityProperty refProp2;
	private JoinProperty joinProperty;
	private String refPropKey;
	private String refEntityId;
	/**
	 * java.sql.Types code taken from the deepest IFieldHandle in the chain, NVARCHAR when there is
	 * none.
	 */
	private int fieldType;
	protected String defaultCompareTypeId = "0";// 默认比较方式ID
	protected String defaultMultiCompareTypeId = "0";// MulBasedata默认比较方式ID
	/**
	 * Comma-separated compare type group IDs; setCompareGroupID1 may replace the requested value
	 * for encrypted fields before the compare types are loaded.
	 */
	private String compareGroupID;
	private List<CompareType> compareTypes; // 从compareGroupID解析的比较类型
	private List<ValueMapItem> comboItems;
	/**
	 * Control and client types borrowed from the referring property in the constructor;
	 * createFilterColumn shows them instead of the field's own when the field is a text control
	 * outside an entry.
	 */
	private String baseDataFilterControlType;
	private String baseDataClientType;
	MainEntityType mainType;
	/**
	 * Set by the factories and conversions to the last base data or referenced bill property on
	 * the path; when non-null it is what getLatestParent returns.
	 */
	private IDataEntityProperty lastBasedataProp = null;
	/**
	 * True when lastBasedataProp is a MulBasedataProp; copied into the fields produced by the id
	 * conversions.
	 */
	private boolean isMulBasedata;
	private boolean isFlexText;//是否为辅助资料

	/**
	 * Builds a field from an ORM-style path by dropping the parts that are not field properties.
	 * The main entity's id and every entry's seq are passed to create unchanged. For other paths
	 * each key is looked up in the current type, which switches to the referenced base data type
	 * after a base data key, and keys resolving to null or to an EntryProp are dropped. Example:
	 * entryentity.bd.name, with entryentity an EntryProp and bd base data, becomes
	 * create(mainType, "bd.name").
	 */
	public static FilterField createByOrmFieldName(MainEntityType mainType, String ormFieldName) {
		String[] keys = StringUtils.split(ormFieldName, ".");
		List<String> propNames = new ArrayList<>(10);
		Set<String> specialFields = new HashSet<>(10);

		// Set.add below returns false for any name already collected here, which is how the
		// special-field check works.
		specialFields.add(mainType.getName() + ".id");

		Map<String, EntityType> allEntities = mainType.getAllEntities();
		for (Map.Entry<String, EntityType> entry : allEntities.entrySet()) {
			if (entry.getKey() != null && !entry.getKey().equals(mainType.getName())) {
				specialFields.add(entry.getKey() + ".seq");
			}
		}
		// 不是主键、分录seq这类特殊字段时，去掉分录名等非字段部分后再创建
		if (specialFields.add(ormFieldName)) {
			MainEntityType tempEntityType = mainType;
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				IDataEntityProperty property = tempEntityType.findProperty(key);
				if (property == null || property instanceof EntryProp) {
					continue;
				}
				if (property instanceof IBasedataField) {
					// Later keys are looked up in the referenced base data type; the cast requires
					// that complex type to be a MainEntityType.
					tempEntityType = (MainEntityType) ((IBasedataField<?>) property).getComplexType();
					propNames.add(key);
				} else {
					propNames.add(key);
				}
			}
			return create(mainType, String.join(".", propNames));
		} else {
			return create(mainType, ormFieldName);
		}

	}

	/**
	 * Returns null when the path is blank, when no source property is found, or when the source
	 * property does not create a filter field.
	 */
	public static FilterField create(MainEntityType mainType, String fieldName) {
		return innerCreate(mainType, fieldName, null);
	}

	/**
	 * Same as create, but an ItemClassProp on the path resolves its referenced type by
	 * baseEntityId, and the field is built through ItemClassProp's baseEntityId overload.
	 */
	public static FilterField createForItemClassProp(MainEntityType mainType, String fieldName, String baseEntityId) {
		return innerCreate(mainType, fieldName, baseEntityId);
	}

	/**
	 * Works in three stages. It first finds the source property, taking query-entity joins and
	 * entries into account. It then walks the remaining names, tracking the current entity type
	 * and the last base data property and inserting fbasedataid after multi-select base data.
	 * Finally the source property's IFieldHandle creates the field, and the query prefix, join
	 * property and derived flags are patched onto it.
	 */
	private static FilterField innerCreate(MainEntityType mainType, String fieldName,
										   String baseEntityId) {
		if (StringUtils.isBlank(fieldName)) {
			return null;
		}

		String[] keys = StringUtils.split(fieldName, ".");
		List<String> propNames = new ArrayList<>(10);
		for (int i = 0; i < keys.length; i++) {
			propNames.add(keys[i]);
		}

		IDataEntityProperty srcFieldProp = null;
		MainEntityType parenType = mainType;
		DynamicProperty parentProp = null;
		String joinPropName = "";
		// In a query entity the path may begin with a join property or with the entity name, so
		// the source is found by getQueryEntitySrcFieldProp; names in front of the source are then
		// removed, so join.bd.name with source bd leaves [bd, name].
		if (mainType instanceof QueryEntityType) {
			QueryEntitySrcResult queryEntitySrcResult = getQueryEntitySrcFieldProp(mainType, fieldName, propNames);
			srcFieldProp = queryEntitySrcResult.getDataEntityProperty();
			joinPropName = queryEntitySrcResult.getJoinPropertyName();
			// QueryEntity的propNames中包含字段来源实体的名称，去掉字段之前的部分
			while (srcFieldProp != null && !propNames.get(0).equals(srcFieldProp.getName())) {
				propNames.remove(0);
			}

			// 关联引用处理
			if (StringUtils.isNotBlank(joinPropName)) {
				// A field reached through a join starts the walk in the joined entity's type, with
				// the join property as the initial parent, so the base data checks in the loop
				// apply to it.
				JoinProperty joinProperty = (JoinProperty)mainType.findProperty(joinPropName);
				parenType = (MainEntityType)joinProperty.getComplexType();
				parentProp = joinProperty;
			}
		} else {
			srcFieldProp = mainType.findProperty(propNames.get(0));
		}

		// Falls back to the main type's own property map when neither findProperty nor the query
		// lookup found the first name.
		if (srcFieldProp == null && mainType.getProperties().containsKey(propNames.get(0))) {
			srcFieldProp = mainType.getProperties().get(propNames.get(0));
		}

		// 子实体时, 直接返回子实体主键的过滤字段
		while (srcFieldProp instanceof EntryProp && propNames.size() > 1) {
			propNames.remove(0);
			srcFieldProp = ((EntryProp) srcFieldProp).getItemType().getProperties().get(propNames.get(0));
		}

		// A path that stops at an entry, such as entryentity alone, is replaced by that entry's
		// primary key.
		if (srcFieldProp instanceof EntryProp) {
			propNames.clear();
			srcFieldProp = ((EntryProp) srcFieldProp).getItemType().getPrimaryKey();
			propNames.add(srcFieldProp.getName());
		}

		if (srcFieldProp == null) {
			return null;
		}

		FilterField filterField = null;
		// Iterates over a copy because FBASEDATAID may be inserted into propNames during the walk;
		// size keeps the original count of names.
		Iterator<String> iterator = (new ArrayList<String>(propNames)).iterator();
		DynamicProperty lastBasedataProp = null;
		int size = propNames.size();
		int fromindex = -1;
		while (iterator.hasNext()) {
			String name = iterator.next();
			// indexOf returns the first occurrence. When that equals the previous step's index, as
			// for a name directly repeated (x.x), the search continues from the next position, so
			// the second x gets index 1.
			int index = propNames.indexOf(name);
			if (index > -1 && index == fromindex) {
				for (int i = fromindex + 1; i < propNames.size(); i++) {
					if (name.equals(propNames.get(i))) {
						index = i;
						break;
					}
				}
			}
			fromindex = index;
			// 支持 多选基础资料字段+下级字段 的逻辑
			if (parentProp instanceof MulBasedataProp && !FBASEDATAID.equals(name)
					&& ((index + 1 < size && !FBASEDATAID.equals(propNames.get(index + 1))) || index == size - 1)) {
				lastBasedataProp = parentProp;
				propNames.add(index, FBASEDATAID);
			} else if (parentProp instanceof MulBasedataProp && !FBASEDATAID.equals(name) && index - 1 > -1
					&& !FBASEDATAID.equals(propNames.get(index - 1))) {
				lastBasedataProp = parentProp;
				propNames.add(index, FBASEDATAID);
			} else if (parentProp instanceof IBasedataField || parentProp instanceof IRefBillField) {
				lastBasedataProp = parentProp;
			}
			// A name missing from the current type yields null, so the next step sees no parent
			// and the type is not switched.
			DynamicProperty property = (DynamicProperty) parenType.findProperty(name);
			if (property instanceof IBasedataField) {
				// ItemClassProp picks its referenced type by baseEntityId; when that yields null
				// it uses the field's plain complex type.
				if (property instanceof ItemClassProp) {
					parenType = (MainEntityType) ((ItemClassProp) property).getComplexType(baseEntityId);
					if (parenType == null) {
						// 不存在分类实体时，回退到字段自身的实体
						parenType = (MainEntityType) ((IBasedataField<?>) property).getComplexType();
					}
				} else {
					parenType = (MainEntityType) ((IBasedataField<?>) property).getComplexType();
				}
			}

			parentProp = property;
		}
		// Covers a path whose last property is itself base data or a referenced bill, such as bd
		// alone.
		if (parentProp instanceof IBasedataField || parentProp instanceof IRefBillField) {
			lastBasedataProp = parentProp;
		}
		// Joined from propNames as modified above, so inserted fbasedataid steps and removed
		// prefixes are part of the name passed to the handle; a JoinProperty source never creates
		// a field here.
		String refPropName = StringUtils.join(propNames.toArray(), ".");
		if (srcFieldProp instanceof IFieldHandle && !(srcFieldProp instanceof JoinProperty)) {
			if (srcFieldProp instanceof ItemClassProp && baseEntityId != null) {
				filterField = ((ItemClassProp) srcFieldProp).createFilterField(mainType, refPropName,
						baseEntityId);
			} else {
				filterField = ((IFieldHandle) srcFieldProp).createFilterField(mainType, refPropName);
			}
		}

		if (filterField == null) {
			return null;
		}

		if (mainType instanceof QueryEntityType) {
			// Query fields get the join property prefix on fullFieldName, and for entry fields on
			// subEntityName too; without a join the prefix is empty.
			String preFieldPropName = StringUtils.isBlank(joinPropName) ? "" : joinPropName + ".";
			filterField.setFullFieldName(preFieldPropName + filterField.getFullFieldName());
			if (filterField.getSrcFieldProp().getParent() instanceof EntryType) {
				filterField.setSubEntityName(preFieldPropName + filterField.getSubEntityName());
			}
			if (StringUtils.isNotBlank(joinPropName)) {
				DynamicProperty finalLastBasedataProp = lastBasedataProp;
				IDataEntityProperty property = mainType.findProperty(joinPropName);
				if (property instanceof JoinProperty) {
					filterField.setJoinProperty((JoinProperty)property);
					// Through a join ending on multi-select base data, compare types with operator
					// <>, NOT LIKE or Not IN are dropped, except the one whose value is NOTISNULL;
					// the first two conditions of the predicate always hold at this point.
					filterField.getCompareTypes().removeIf(p ->
							mainType instanceof QueryEntityType
									&& property instanceof JoinProperty
									&& finalLastBasedataProp instanceof MulBasedataProp
									&& ("<>".equals(p.getOperate())
									|| "NOT LIKE".equals(p.getOperate())
									|| "Not IN".equals(p.getOperate()))
									&& !"NOTISNULL".equals(p.getValue()));
				}
			}
		}
        // Replaces the name the handle built with the caller's path, so the column name and
        // equality keep the query prefix and original spelling; the main type and the last base
        // data flags are known only after the walk, so they are set here.
        filterField.setFieldName(fieldName);
		filterField.setMainType(mainType);
		filterField.setLastBasedataProp(lastBasedataProp);
		filterField.setMulBasedata(lastBasedataProp instanceof MulBasedataProp);
		return filterField;
	}

	/**
	 * Result of looking up a query field's source: the property (possibly null), the type it was
	 * found in, and, when reached through a join, the join property name, which is otherwise null.
	 */
	static class QueryEntitySrcResult{
		/**
		 * 字段对象
		 */
		private IDataEntityProperty dataEntityProperty;

		/**
		 * main type
		 */
		private MainEntityType mainType;

		/**
		 * 关联子实体属性名
		 */
		private String joinPropertyName;

		QueryEntitySrcResult(IDataEntityProperty dataEntityProperty, MainEntityType mainType) {
			this.dataEntityProperty = dataEntityProperty;
			this.mainType = mainType;
		}

		IDataEntityProperty getDataEntityProperty() {
			return dataEntityProperty;
		}

		MainEntityType getMainType() {
			return mainType;
		}

		public String getJoinPropertyName() {
			return joinPropertyName;
		}

		public void setJoinPropertyName(String joinPropertyName) {
			this.joinPropertyName = joinPropertyName;
		}
	}

	/**
	 * 查询实体获取字段对象，处理关联实体字段 如：aaa.id，aaa.bbb.id
	 * @param mainType
	 * @param fieldName
	 * @param propNames aaa.id、aaa.bbb.id
	 * @return
	 */
	private static QueryEntitySrcResult getQueryEntitySrcFieldProp(MainEntityType mainType, String fieldName, List<String> propNames){
		// Only paths with more than one part can be the entity's own key or go through a join; a
		// single name is looked up directly at the end.
		if (propNames.size() > 1) {
			String propName = propNames.get(0);
			// A path equal to the entity name plus its primary key name, such as q.id for entity
			// q, takes its second part with getProperty on the main type.
			if (fieldName.equals(mainType.getName() + "." + mainType.getPrimaryKey().getName())){
				// 查询实体id字段特殊处理
				propName = propNames.get(1);
				return new QueryEntitySrcResult(mainType.getProperty(propName), mainType);
			}

			// Example: join.bd.name where join is a JoinProperty; subPropName becomes bd.name, bd
			// is looked up in the joined type, and join is recorded as the join property name.
			IDataEntityProperty dp = mainType.findProperty(propName);
			if (dp instanceof JoinProperty) {

				JoinProperty joinProp = (JoinProperty)dp;
				MainEntityType complexType = (MainEntityType)joinProp.getComplexType();

				// 去掉joinProps的子属性名
				String subPropName = fieldName.substring(propName.length());
				if (subPropName.startsWith(".")) {
					subPropName = subPropName.substring(1);
				}

				QueryEntitySrcResult queryEntitySrcResult = new QueryEntitySrcResult(complexType.findProperty(StringUtils.split(subPropName, ".")[0]), complexType);
				queryEntitySrcResult.setJoinPropertyName(propName);
				return queryEntitySrcResult;
			}
		}

		// All other paths look up their first name in the main type; the result may be null, which
		// innerCreate handles with its fallback.
		return new QueryEntitySrcResult(mainType.findProperty(propNames.get(0)), mainType);
	}

	public FilterField() {

	}

	/**
	 * Builds a field from up to three chained properties. fieldProp and every property whose
	 * compare group or control type is read are cast to IFieldHandle, so they must implement it.
	 * Order matters: the references must be stored before the full name, caption and type are
	 * derived, and setCompareGroupID1 must run before the borrowed compare types are merged,
	 * because it creates the compareTypes list.
	 */
	public FilterField(MainEntityType mainType, IDataEntityProperty srcFieldProp, IDataEntityProperty refProp1,
			IDataEntityProperty refProp2, String refEntityId) {

		this.refEntityId = refEntityId;

		this.fieldProp = srcFieldProp;
		this.srcFieldProp = srcFieldProp;
		this.srcFieldKey = srcFieldProp.getName();
		// Query entities key every field by the query entity itself; other types use the entity
		// that owns the source property, such as an entry.
		if (mainType instanceof QueryEntityType) {
			this.entityKey = mainType.getName();
		} else {
			this.entityKey = this.srcFieldProp.getParent().getName();
		}
		this.subEntityName = this.srcFieldProp.getParent().getName();
		this.mainType = mainType;
		List<String> keys = new ArrayList<String>();
		keys.add(srcFieldKey);

		this.refProp1 = refProp1;
		if (refProp1 != null) {
			this.fieldProp = refProp1;
			this.refPropKey1 = refProp1.getName();
			keys.add(refPropKey1);
		}

		this.refProp2 = refProp2;
		if (refProp2 != null) {
			this.fieldProp = refProp2;
			this.refPropKey2 = refProp2.getName();
			keys.add(refPropKey2);
		}

		// Example: source bd with refProp1 name gives fieldName bd.name and refPropKey name.
		this.refPropKey = fieldProp.getName();
		this.fieldName = StringUtils.join(keys.toArray(), ".");
		this.fullFieldName = buildFullFieldName();
		this.caption = new LocaleString(getFullFieldCaption1());
		this.fieldType = buildFieldType();
		String defCompareTypeId = ((IFieldHandle) fieldProp).getDefaultCompareTypeId();
		String defMultiCompareTypeId = ((IFieldHandle) fieldProp).getDefaultMultiCompareTypeId();

		// 根据比较类型组ID来处理下

		String parentCompareGroupID = null;
		// Chooses which property lends its compare group and control types. Three-level fields use
		// refProp1; two-level fields use refProp1 when it is a date, time, combo or boolean
		// property and the source otherwise. One-level fields leave all three null.
		if (this.refProp2 != null) {
			parentCompareGroupID = ((IFieldHandle) this.refProp1).getCompareGroupID();
			this.baseDataFilterControlType = ((IFieldHandle) this.refProp1).getFilterControlType();
			this.baseDataClientType = ((IFieldHandle) this.refProp1).getClientType();
		} else if (this.refProp1 != null) {
			if (this.refProp1 instanceof DateTimeProp || this.refProp1 instanceof ComboProp
					|| this.refProp1 instanceof BooleanProp || this.refProp1 instanceof TimeProp) {
				parentCompareGroupID = ((IFieldHandle) this.refProp1).getCompareGroupID();
				this.baseDataFilterControlType = ((IFieldHandle) this.refProp1).getFilterControlType();
				this.baseDataClientType = ((IFieldHandle) this.refProp1).getClientType();
			} else {
				parentCompareGroupID = ((IFieldHandle) this.srcFieldProp).getCompareGroupID();
				this.baseDataFilterControlType = ((IFieldHandle) this.srcFieldProp).getFilterControlType();
				this.baseDataClientType = ((IFieldHandle) this.srcFieldProp).getClientType();
			}
		}

		defaultCompareTypeId = defCompareTypeId;
		defaultMultiCompareTypeId = defMultiCompareTypeId;
		setCompareGroupID1(((IFieldHandle) fieldProp).getCompareGroupID());
		if (parentCompareGroupID != null) {
			// Adds the lender's compare types that need no input and have a class name, skipping
			// duplicates and the ISNULL and NOTISNULL values.
			for (CompareType compareType : FilterMetadata.get().getCompareTypes(parentCompareGroupID)) {
				if (!compareType.isNeedInput() && StringUtils.isNotBlank(compareType.getClassName())
						&& !compareTypes.contains(compareType)
						&& !"ISNULL".equals(compareType.getValue())
						&& !"NOTISNULL".equals(compareType.getValue())) {
					compareTypes.add(compareType);
				}
			}
		}
		// Combo items come from fieldProp, so a referenced combo or boolean property supplies the
		// enum choices for the column.
		this.comboItems = new ArrayList<ValueMapItem>();
		this.comboItems.addAll(buildComboItems());
	}

	/**
	 * Creates a field without backing properties; srcFieldProp, fieldProp and the references stay
	 * null, and compareTypes is loaded lazily from compareGroupID by getCompareTypes.
	 */
	public FilterField(LocaleString caption, String fieldName, String entityKey, String compareGroupID, int fieldType) {
		this.caption = caption;
		this.fieldName = fieldName;
		this.entityKey = entityKey;
		this.compareGroupID = compareGroupID;
		this.fieldType = fieldType;
	}

	public MainEntityType getMainType() {
		return mainType;
	}

	public void setMainType(MainEntityType mainType) {
		this.mainType = mainType;
	}

	@SimplePropertyAttribute
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public String getSubEntityName() {
		return subEntityName;
	}

	void setSubEntityName(String subEntityName) {
		this.subEntityName = subEntityName;
	}

	@SimplePropertyAttribute
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFullFieldName() {
		return fullFieldName;
	}

	public void setFullFieldName(String fullFieldName) {
		this.fullFieldName = fullFieldName;
	}

	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	public IDataEntityProperty getSrcFieldProp() {
		return srcFieldProp;
	}

	public String getSrcFieldKey() {
		return srcFieldKey;
	}

	public IDataEntityProperty getRefProp1() {
		return refProp1;
	}

	public String getRefPropKey1() {
		return refPropKey1;
	}

	public IDataEntityProperty getRefProp2() {
		return refProp2;
	}

	public JoinProperty getJoinProperty() {
		return joinProperty;
	}

	void setJoinProperty(JoinProperty joinProperty) {
		this.joinProperty = joinProperty;
	}

	public String getRefPropKey2() {
		return refPropKey2;
	}

	public String getRefPropKey() {
		return refPropKey;
	}

	public void setRefPropKey(String refPropKey) {
		this.refPropKey = refPropKey;
	}

	public String getRefEntityId() {
		return refEntityId;
	}

	public void setRefEntityId(String refEntityId) {
		this.refEntityId = refEntityId;
	}

	@SimplePropertyAttribute
	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	@SimplePropertyAttribute
	public String getDefaultCompareTypeId() {
		return defaultCompareTypeId;
	}

	public void setDefaultCompareTypeId(String defaultCompareID) {
		this.defaultCompareTypeId = defaultCompareID;
	}

	@SimplePropertyAttribute
	public String getDefaultMultiCompareTypeId() {
		return defaultMultiCompareTypeId;
	}

	public void setDefaultMultiCompareTypeId(String defaultCompareID) {
		this.defaultMultiCompareTypeId = defaultCompareID;
	}

	public String getCompareGroupID() {
		return compareGroupID;
	}

	/**
	 * Unlike a plain setter, this replaces compareTypes with the list loaded for the possibly
	 * overridden group, discarding any earlier additions.
	 */
	public void setCompareGroupID(String compareGroupID) {
		this.setCompareGroupID1(compareGroupID);
	}

	/**
	 * Encrypted simple properties, and privacy-encrypted fields other than combos, ignore the
	 * requested group and use group 0. A privacy-encrypted ComboProp uses group 10. Every call
	 * builds a new compareTypes list from FilterMetadata.
	 */
	private void setCompareGroupID1(String compareGroupID) {
		if (srcFieldProp instanceof ISimpleProperty
				&& ((ISimpleProperty) srcFieldProp).isEncrypt()) {
			this.compareGroupID = "0";
		} else if (isEncryptField()) {
			// 隐私中心加密字段：下拉字段用10组比较类型，其他用0组
			if (getSrcFieldProp() instanceof ComboProp){
				this.compareGroupID = "10";
			} else {
				this.compareGroupID = "0";
			}
		}else {
			this.compareGroupID = compareGroupID;
		}
		this.compareTypes = new ArrayList<CompareType>();
		String[] groupIds = StringUtils.split(this.compareGroupID, ",");
		if (srcFieldProp instanceof IBasedataField) {
			// For base data sources the group IDs are sorted with 1 first and the rest in string
			// order, so 3,1,2 becomes 1,2,3; sorting the Arrays.asList view reorders groupIds
			// itself, which the join below uses.
			java.util.Collections.sort(Arrays.asList(groupIds), (u1, u2) -> {
				// 将比较类型组"1"排到最前面
				if ("1".equals(u1) || "1".equals(u2)) {
					return "1".equals(u1) ? ("1".equals(u2) ? 0 : -1) : 1;
				}
				return u1.compareTo(u2);
			});
		}
		List<CompareType> list = FilterMetadata.get().getCompareTypes(String.join(",", groupIds));
		// For privacy-encrypted fields, whose group is always 0 or 10 here, the second compare
		// type of the loaded list is removed.
		if (isEncryptField()) {
			if ("0".equals(this.compareGroupID)) {
				list.remove(1);
			} else if ("10".equals(this.compareGroupID)) {
				list.remove(1);
			}
		}
		compareTypes.addAll(list);
	}

	public CompareType getDefaultCompareType() {
		// Returns null when the default id is not among getCompareTypes.
		return getCompareType(defaultCompareTypeId);
	}

	public CompareType getDefaultMultiCompareType() {
		return getCompareType(defaultMultiCompareTypeId);
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = CompareType.class)
	public List<CompareType> getCompareTypes() {
		// Lazy load for fields built without properties, whose list was never created by
		// setCompareGroupID1.
		if (compareTypes == null) {
			compareTypes = new ArrayList<CompareType>();
			compareTypes.addAll(FilterMetadata.get().getCompareTypes(compareGroupID));
		}
		return compareTypes;
	}

	public void setCompareTypes(List<CompareType> compareTypes) {
		this.compareTypes = compareTypes;
	}

	/**
	 * Ids match case-insensitively; the first match wins, and null is returned when nothing
	 * matches.
	 */
	public CompareType getCompareType(String compareTypeId) {
		for (CompareType compareType : getCompareTypes()) {
			if (compareType.getId().equalsIgnoreCase(compareTypeId)) {
				return compareType;
			}
		}

		return null;
	}

	public List<ValueMapItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<ValueMapItem> comboItems) {
		this.comboItems = comboItems;
	}

	public String getBaseDataFilterControlType() {
		return baseDataFilterControlType;
	}

	public String getBaseDataClientType() {
		return baseDataClientType;
	}

	void setLastBasedataProp(IDataEntityProperty lastBasedataProp) {
		this.lastBasedataProp = lastBasedataProp;
	}

	public boolean isMulBasedata() {
		return isMulBasedata;
	}

	void setMulBasedata(boolean mulBasedata) {
		isMulBasedata = mulBasedata;
	}

	public boolean isFlexText() {
		return isFlexText;
	}

	public void setFlexText(boolean flexText) {
		isFlexText = flexText;
	}

	/**
	 * Requires fieldProp to implement IFieldHandle; a field created with the caption-only
	 * constructor has no fieldProp.
	 */
	public String getFilterControlType() {
		return ((IFieldHandle) fieldProp).getFilterControlType();
	}

	public String getClientType() {
		return ((IFieldHandle) fieldProp).getClientType();
	}

	public Map<String, Object> createFilterColumn() {
		return createFilterColumn(true);
	}

	/**
	 * Compare types added by callers; getCustomCompareTypes adds the latest parent's configured ones. Filter
	 * columns list them before the standard ones.
	 */
	List<CompareType> customCompareTypes = new ArrayList<>(10);

	public void addCustomCompareType(CompareType compareType) {
		this.addCustomCompareTypes(Collections.singletonList(compareType));
	}

	public void addCustomCompareTypes(List<CompareType> compareTypes) {
		customCompareTypes.addAll(compareTypes);
	}

	/**
	 * The compare types added through addCustomCompareType, followed by the configured compare
	 * types of the latest parent, in a new list on each call.
	 */
	public List<CompareType> getCustomCompareTypes() {
		List<CompareType> customCompareTypes = new ArrayList<>(this.customCompareTypes);
		IDataEntityProperty fieldProp2 = getLatestParent();
		if (fieldProp2 instanceof ICompareTypeConfig && ((ICompareTypeConfig) fieldProp2).getCompareTypeConfig() != null) {
			for (CompareTypeField compareTypeField: ((ICompareTypeConfig) fieldProp2).getCompareTypeConfig().getCompareTypeFields()) {
				customCompareTypes.add(compareTypeField.createCompareType());
			}
		}
		return customCompareTypes;
	}


	/**
	 * Custom compare types come first, followed by getCompareTypes; duplicates between the two are
	 * kept.
	 */
	public List<CompareType> getAllCompareTypes() {

		// 需要取全部类型
		List<CompareType> result = new ArrayList<>();
		List<CompareType> customCompareTypes = this.getCustomCompareTypes();
		result.addAll(customCompareTypes);
		result.addAll(this.getCompareTypes());
		return result;
	}

	public Map<String, Object> createFilterColumn(boolean isNeedCompareTypeField) {
		// Only the compare-type-field flag is chosen here; the other options of the column keep
		// CreateFilterColumnParameter's defaults.
		CreateFilterColumnParameter createFilterColumnParameter = new CreateFilterColumnParameter(isNeedCompareTypeField);
		return this.createFilterColumn(createFilterColumnParameter);
	}

	/**
	 * Builds the map describing this field as a filter column. Later puts override earlier ones,
	 * so the order decides entityId: refEntityId, then the material's base entity, then
	 * bos_multitext. The order also decides type and clientType: the base data primary key branch
	 * and the flex text flag replace them at the end.
	 */
	public Map<String, Object> createFilterColumn(CreateFilterColumnParameter createFilterColumnParameter) {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("entryEntity", entityKey);
		// Multi-select base data sources shown in list style use the ORM path, which carries the
		// fbasedataid step.
		if (srcFieldProp instanceof MulBasedataProp && createFilterColumnParameter.isNeedBasedataListStyle()) {
			map.put("fieldName", fullFieldName);
		} else {
			map.put("fieldName", fieldName);
		}
		map.put("fieldCaption", caption.toString());
		map.put("fieldType", fieldType);
		String type = getFilterControlType();
		if (createFilterColumnParameter.isNeedClientType()) {
			String clientType = getClientType();
			// A text control outside an entry, reached through a reference, shows the referring
			// property's client type instead of its own.
			if ("text".equals(type) && (getFieldProp() == null || !(getFieldProp().getParent() instanceof EntryType))
					&& StringUtils.isNotEmpty(baseDataClientType)) {
				clientType = baseDataClientType;
			}
			map.put("clientType", clientType);
		}
		// Same substitution for the control type, which also decides below whether combo items are
		// attached.
		if ("text".equals(type) && (getFieldProp() == null || !(getFieldProp().getParent() instanceof EntryType))
				&& StringUtils.isNotEmpty(baseDataFilterControlType)) {
			type = baseDataFilterControlType;
		}
		if (StringUtils.isNotBlank(refEntityId)) {
			map.put("entityId", refEntityId);
		}
		if (createFilterColumnParameter.isNeedClientType() && srcFieldProp instanceof MaterielProp
				&& StringUtils.isNotBlank(((MaterielProp) srcFieldProp).getBaseEntityId())) {
			map.put("entityId", ((MaterielProp) srcFieldProp).getBaseEntityId());
		}

		// 弹性域文本字段、无引用实体的文本字段、分录中引用实体的文本字段，entityId设为bos_multitext
		if ((refEntityId == null && "text".equals(getFilterControlType()) && getSrcFieldProp() instanceof FlexProp)
				|| (refEntityId == null && getSrcFieldProp() instanceof TextProp)
				|| (StringUtils.isNotBlank(refEntityId) && StringUtils.isNotEmpty(baseDataFilterControlType)
						&& getFieldProp() != null && getFieldProp().getParent() instanceof EntryType
						&& getFieldProp() instanceof TextProp)) {
			map.put("entityId", "bos_multitext");
		}

		map.put("type", type);
		// Only enum controls carry the items built by buildComboItems.
		if ("enum".equals(type)) {
			map.put("items", comboItems);
		}

		map.put("compareGroupID", compareGroupID);

		// For the primary key of a base data reference, such as bd.id, the column is shown as a
		// base data picker. The compare types with group 2's no-input types appended go to the
		// latest parent's afterCreateFilterColumn through a ColumnParam; this branch does not put
		// compareTypes into the map itself.
		if (this.getLatestParent() instanceof IBasedataField && this.getFieldProp() instanceof PKFieldProp) {
			// 基础资料主键字段按基础资料控件展示
			map.put("type", "basedata");
			map.put("clientType", "basedata");

			// 主键字段追加2组中无需输入的比较类型
			List<CompareType> compareTypeList = new ArrayList<>(compareTypes.size() + 2);
			compareTypeList.addAll(this.getCompareTypes());
			for (CompareType compareType : FilterMetadata.get().getCompareTypes("2")) {
				if (!compareType.isNeedInput() && StringUtils.isNotBlank(compareType.getClassName())
						&& !compareTypeList.contains(compareType)) {
					compareTypeList.add(compareType);
				}
			}

			// The last flag is true when base data compare types are requested or when the latest
			// parent is not base data.
			compareTypeList = EntityTypeUtil.setCompareTypes(compareTypeList,
					createFilterColumnParameter.isNeedCompareTypeField(),
					true,
					createFilterColumnParameter.isNeedBasedataCompareType()
							|| !(this.getLatestParent() instanceof IBasedataField));
			ColumnParam param = new ColumnParam(true);
			param.setFilterField(this);
			param.setCompareTypes(compareTypeList);

			List<CompareTypeDto> compareTypeDtos = FilterUtil.getCompareTypeDtos(compareTypeList);

			// needSearch is set on the DTOs whose id is among the latest parent's search compare
			// type ids.
			if (createFilterColumnParameter.isNeedLookUp()) {
				// 设置精确查询、模糊查询，把支持搜索的比较类型的needSearch标记修改为true
				List<String> searchCommonTypes = ((IFieldHandle) this.getLatestParent()).getSearchCompareTypeIds();
				for (CompareTypeDto c : compareTypeDtos) {
					if (searchCommonTypes.contains(c.getId())) {
						c.setNeedSearch(true);
					}
				}
			}

			param.setCompareTypeDtos(compareTypeDtos);
			((IFieldHandle) this.getLatestParent()).afterCreateFilterColumn(map, param);
		} else {
			List<CompareType> myCompareTypes = new ArrayList<>();
			// 优先自定的比较逻辑
			myCompareTypes.addAll(getCustomCompareTypes());
			myCompareTypes.addAll(this.getCompareTypes());
			myCompareTypes = EntityTypeUtil.setCompareTypes(
					myCompareTypes,
					createFilterColumnParameter.isNeedCompareTypeField(),
					true,
					createFilterColumnParameter.isNeedBasedataCompareType()
							|| !(this.getLatestParent() instanceof IBasedataField));
			List<CompareTypeDto> compareTypeDtos = FilterUtil.getCompareTypeDtos(myCompareTypes);
			// For base data references the search flags are only set when this field is the base
			// data's number or name property.
			if (createFilterColumnParameter.isNeedLookUp()
					&& this.getLatestParent() instanceof IBasedataField
					&& ((IBasedataField)this.getLatestParent()).getComplexType() instanceof BasedataEntityType) {//基础资料特殊处理，设置精确和模糊查询
				BasedataEntityType basedataEntityType = (BasedataEntityType) ((IBasedataField)this.getLatestParent()).getComplexType();
				String numberProp = basedataEntityType.getNumberProperty();
				String nameProp = basedataEntityType.getNameProperty();

				if (this.getFieldProp().getName().equals(numberProp) || this.getFieldProp().getName().equals(nameProp)) {
					// 设置精确查询、模糊查询，把支持搜索的比较类型的needSearch标记修改为true
					List<String> searchCommonTypes = ((IFieldHandle) this.getLatestParent()).getSearchCompareTypeIds();
					for (CompareTypeDto c : compareTypeDtos) {
						if (searchCommonTypes.contains(c.getId())) {
							c.setNeedSearch(true);
						}
					}
				}
			}
			map.put("compareTypes", compareTypeDtos);
		}
		// Flex text fields always show a plain text control, overriding type and clientType set
		// above.
		if (this.isFlexText()) {
			// 列表辅助资料字段的过滤面板处理
			map.put("type", "text");
			map.put("clientType", "text");
		}

		return map;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares by fieldName only; any other object falls back to Object identity.
		if (obj instanceof FilterField) {
			FilterField state = (FilterField) obj;
			return state.getFieldName().equals(fieldName);
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return fieldName.hashCode();
	}

	@Override
	public String toString() {
		return fieldName;
	}

	/**
	 * Each level's name is qualified by its own parent type. A multi-select source followed by a
	 * field other than fbasedataid gets .fbasedataid appended, and so does any multi-select
	 * reference. Example: header field mulbd with refProp1 name on a header type gives
	 * mulbd.fbasedataid.name.
	 */
	private String buildFullFieldName() {
		List<String> propNames = new ArrayList<String>();
		String srcPropFullName = buildPropORMFullNameByName(
				((srcFieldProp instanceof MulBasedataProp && refProp1 != null
				&& !FBASEDATAID.equals(refProp1.getName())) ? srcFieldProp.getName() + FBASEDATAID2
						: srcFieldProp.getName()),
				srcFieldProp.getParent());
		propNames.add(srcPropFullName);

		if (refProp1 != null) {
			String refProp1FullName = buildPropORMFullNameByName((refProp1 instanceof MulBasedataProp)
					? refProp1.getName() + FBASEDATAID2 : refProp1.getName(), refProp1.getParent());
			propNames.add(refProp1FullName);

			if (refProp2 != null) {
				String refProp2FullName = buildPropORMFullNameByName((refProp2 instanceof MulBasedataProp)
						? refProp2.getName() + FBASEDATAID2 : refProp2.getName(), refProp2.getParent());
				propNames.add(refProp2FullName);
			}
		}

		return StringUtils.join(propNames.toArray(), ".");
	}

	public static String buildPropORMFullName(IDataEntityProperty prop) {
		return buildPropORMFullNameByName(prop.getName(), prop.getParent());
	}

	/**
	 * Examples: qty on entry entryentity gives entryentity.qty; qty on sub entry sub of
	 * entryentity gives entryentity.sub.qty; a name starting with the type name and two
	 * underscores, such as t__x on type t, gives t.t__x; anything else stays the bare name.
	 */
	public static String buildPropORMFullNameByName(String name, IDataEntityType iDataEntityType) {
		StringBuilder fullPropName = new StringBuilder();
		String name2 = iDataEntityType.getName();
		if (iDataEntityType instanceof SubEntryType) {
			fullPropName.append(iDataEntityType.getParent().getName());
			fullPropName.append(".");
			fullPropName.append(name2);
			fullPropName.append(".");
			fullPropName.append(name);
		} else if (iDataEntityType instanceof EntryType
				|| name.startsWith(name2 + "__")) {
			fullPropName.append(name2);
			fullPropName.append(".");
			fullPropName.append(name);
		} else {
			fullPropName.append(name);
		}

		return fullPropName.toString();
	}

	public String getFullFieldCaption() {
		return getFullFieldCaption1();
	}

	/**
	 * Joins display names, or property names where a display name is missing, with dots, and puts
	 * the entry's name first for entry fields. The source's parent is cast to EntityType and every
	 * property in the chain is cast to DynamicProperty.
	 */
	private String getFullFieldCaption1() {
		List<String> propCaptions = new ArrayList<String>();

		EntityType entityType = (EntityType) srcFieldProp.getParent();
		if (entityType instanceof EntryType) {
			if (entityType.getDisplayName() != null) {
				propCaptions.add(entityType.getDisplayName().toString());
			} else {
				propCaptions.add(entityType.getName());
			}
		}

		if (((DynamicProperty) srcFieldProp).getDisplayName() != null) {
			propCaptions.add(((DynamicProperty) srcFieldProp).getDisplayName().toString());
		} else {
			propCaptions.add(srcFieldProp.getName());
		}

		if (refProp1 != null) {
			if (((DynamicProperty) refProp1).getDisplayName() != null) {
				propCaptions.add(((DynamicProperty) refProp1).getDisplayName().toString());
			} else {
				propCaptions.add(refProp1.getName());
			}
		}

		if (refProp2 != null) {
			if (((DynamicProperty) refProp2).getDisplayName() != null) {
				propCaptions.add(((DynamicProperty) refProp2).getDisplayName().toString());
			} else {
				propCaptions.add(refProp2.getName());
			}
		}

		return StringUtils.join(propCaptions.toArray(), ".");
	}

	/**
	 * The deepest property implementing IFieldHandle decides the type; NVARCHAR is used when none
	 * of them does.
	 */
	private int buildFieldType() {
		int dbType = Types.NVARCHAR;
		if (srcFieldProp instanceof IFieldHandle) {
			dbType = ((IFieldHandle) srcFieldProp).getDbType();
		}

		if (refProp1 != null) {
			if (refProp1 instanceof IFieldHandle) {
				dbType = ((IFieldHandle) refProp1).getDbType();
			}
		}

		if (refProp2 != null) {
			if (refProp2 instanceof IFieldHandle) {
				dbType = ((IFieldHandle) refProp2).getDbType();
			}
		}

		return dbType;
	}

	/**
	 * ComboProp items are copied. BooleanProp gets two items, values 1 and 0, with captions from
	 * resource keys FilterField_0 and FilterField_1. Any other property gives an empty list.
	 */
	private List<ValueMapItem> buildComboItems() {
		List<ValueMapItem> list = new ArrayList<ValueMapItem>();
		if (fieldProp instanceof ComboProp) {
			list.addAll(((ComboProp) fieldProp).getComboItems());
		} else if (fieldProp instanceof BooleanProp) {
			ValueMapItem comboItem1 = new ValueMapItem();
			comboItem1.setValue("1");
			comboItem1.setName(new LocaleString(ResManager.loadKDString("是", "FilterField_0", "bos-entity-metadata")));
			ValueMapItem comboItem2 = new ValueMapItem();
			comboItem2.setValue("0");
			comboItem2.setName(new LocaleString(ResManager.loadKDString("否", "FilterField_1", "bos-entity-metadata")));
			list.add(comboItem1);
			list.add(comboItem2);
		}

		return list;
	}

	/**
	 * Reads along the chain: each reference level reads from the object the previous level
	 * returned, so the intermediate values must be DynamicObjects.
	 */
	public Object getValueFast(DynamicObject dynamicObject) {
		Object value = null;
		if (srcFieldProp != null) {
			value = srcFieldProp.getValueFast(dynamicObject);
		}
		if (refProp1 != null) {
			value = refProp1.getValueFast((DynamicObject) value);
		}
		if (refProp2 != null) {
			value = refProp2.getValueFast((DynamicObject) value);
		}
		return value;
	}

	/**
	 * True when the source's entry, or an entry two levels up, has an empty alias, or when any
	 * property in the chain has a blank alias.
	 */
	public boolean isFieldPropAliasEmpty() {
		if ((srcFieldProp.getParent() instanceof EntryType
				&& StringUtils.isEmpty(srcFieldProp.getParent().getAlias()))
				|| (srcFieldProp.getParent() != null && srcFieldProp.getParent().getParent() != null
						&& srcFieldProp.getParent().getParent() instanceof EntryType
						&& StringUtils.isEmpty(srcFieldProp.getParent().getParent().getAlias()))) {
			return true;
		}
		if (StringUtils.isBlank(getSrcFieldProp().getAlias())) {
			return true;
		} else if (getRefProp1() != null && StringUtils.isBlank(getRefProp1().getAlias())) {
			return true;
		} else if (getRefProp2() != null && StringUtils.isBlank(getRefProp2().getAlias())) {
			return true;
		}

		return false;
	}

	/**
	 * Property whose compare type config, search compare types and afterCreateFilterColumn apply:
	 * the recorded last base data property, else refProp1 for three-level fields, else the source.
	 */
	public IDataEntityProperty getLatestParent() {
		if (lastBasedataProp != null) {
			return lastBasedataProp;
		}

		if (this.getRefProp2() != null) {
			return this.getRefProp1();
		}
		return this.getSrcFieldProp();
	}

	/**
	 * 获取过滤字段，Basedata或RefBill若配置Filter过滤条件则过滤条件默认使用Name字段，
	 * 若要将过滤采用Id字段，则需要过滤条件到此方法进行转换
	 *
	 * @return 过滤条件字段
	 */
	public FilterField convertToId() {
		FilterField filterField;
		// Only base data or referenced bill sources whose field is not a combo, boolean or
		// datetime are converted; every other field returns itself unchanged.
		if (this.getSrcFieldProp() instanceof IBasedataField
				&& !(this.getFieldProp() instanceof ComboProp)
				&& !(this.getFieldProp() instanceof BooleanProp)
				&& !(this.getFieldProp() instanceof DateTimeProp)) {
			if (this.getRefProp2() != null) {
				// 三级结构，如basedata.basedata.name、basedata.entry.name
				filterField = this.convert3LevelFieldToId();
			} else {
				// 二级结构，如basedata.name
				filterField = this.convert2LevelFieldToId();
			}
			if (this.getMainType() instanceof QueryEntityType) {
				// 查询实体：为转换后的字段补上来源字段之前的前缀
				String[] split = StringUtils.split(this.getFieldName(), ".");
				// Example: fieldName join.bd.name with source bd; the loop adds 4 + 1 for join and
				// stops at bd, so firstFieldName is join. and the converted name gets it unless it
				// already starts with it.
				int indexOfSrcFieldName = 0;
				for (String s: split) {
					if (s.equals(this.getSrcFieldProp().getName())){
						break;
					}else{
						indexOfSrcFieldName += s.length() + 1;
					}
				}
				String firstFieldName = this.getFieldName().substring(0, indexOfSrcFieldName);
				if (StringUtils.isNotEmpty(firstFieldName) && !filterField.getFieldName().startsWith(firstFieldName)) {
					filterField.setFieldName(firstFieldName + filterField.getFieldName());
				}
				IDataEntityType parentType = this.getSrcFieldProp().getParent();
				// Entry sources only get the prefix on fullFieldName when the entry's parent is a
				// join property of the main type, and then the prefix is that join property's
				// name; header sources always get firstFieldName.
				if (parentType instanceof EntryType) {
					// 子实体的父实体是关联字段时，fullFieldName以关联字段名为前缀
					boolean isJoinPro = parentType.getParent() != null && this.mainType.findProperty(parentType.getParent().getName()) instanceof JoinProperty;
					if (isJoinPro) {
						firstFieldName = this.mainType.findProperty(parentType.getParent().getName()).getName() + ".";
						filterField.setFullFieldName(firstFieldName + filterField.getFullFieldName());
					}
				} else {
					filterField.setFullFieldName(firstFieldName + filterField.getFullFieldName());
				}
			}
		} else if (this.getSrcFieldProp() instanceof IRefBillField
				&& !(this.getFieldProp() instanceof ComboProp)
				&& !(this.getFieldProp() instanceof BooleanProp)
				&& !(this.getFieldProp() instanceof DateTimeProp)) {
			if (this.getRefProp2() != null) {
				// 三级结构，如basedata.basedata.name、basedata.entry.name
				filterField = this.convert3LevelFieldToId();
			} else {
				// 二级结构，如basedata.name
				filterField = this.convert2LevelFieldToId();
			}
		} else {
			filterField = this;
		}

		return filterField;
	}

	/**
	 * 转换二级结构为主键过滤条件，appId.name转换为appId.id
	 *
	 * @return 主键过滤条件
	 */
	private FilterField convert2LevelFieldToId() {
		// Single references become src.pk; collections, whose item type holds fbasedataid, become
		// src.fbasedataid.pk with the referenced type's key. When the source is an IFieldHandle
		// its own field is returned at once, so the lastBasedataProp and isMulBasedata copies at
		// the end only reach fields built by the constructor.
		FilterField filterField;
		if (this.getSrcFieldProp() instanceof DynamicComplexProperty) {
			DynamicObjectType dataEntityType = (DynamicObjectType) ((DynamicComplexProperty) this.getSrcFieldProp())
					.getDynamicComplexPropertyType();
			if (this.getSrcFieldProp() instanceof IFieldHandle) {
				return ((IFieldHandle) this.getSrcFieldProp()).createFilterField(this.getMainType(),
						String.format("%s.%s", this.getSrcFieldProp().getName(),
								dataEntityType.getPrimaryKey().getName()));
			}
			filterField = new FilterField(this.getMainType(), this.getSrcFieldProp(), dataEntityType.getPrimaryKey(),
					null, dataEntityType.getName());
		} else {
			DynamicObjectType dataEntityType = ((DynamicCollectionProperty) this.getSrcFieldProp())
					.getDynamicCollectionItemPropertyType();
			// The collection item type must contain a BasedataProp named fbasedataid, or the cast
			// fails.
			BasedataProp fbasedataprop = (BasedataProp) dataEntityType.getProperty(FBASEDATAID);
			if (this.getSrcFieldProp() instanceof IFieldHandle) {
				return ((IFieldHandle) this.getSrcFieldProp()).createFilterField(this.getMainType(),
						String.format("%s.fbasedataid.%s", this.getSrcFieldProp().getName(),
								fbasedataprop.getComplexType().getPrimaryKey().getName()));
			}
			filterField = new FilterField(this.getMainType(), this.getSrcFieldProp(), fbasedataprop,
					fbasedataprop.getComplexType().getPrimaryKey(), fbasedataprop.getComplexType().getName());
		}
		filterField.setLastBasedataProp(this.getLatestParent());
		filterField.setMulBasedata(this.isMulBasedata());
		return filterField;
	}

	/**
	 * 转换三级结构为主键过滤条件，末级字段替换为主键
	 *
	 * @return 主键过滤条件
	 */
	private FilterField convert3LevelFieldToId() {
		FilterField filterField;
		if (this.getRefProp1() instanceof DynamicComplexProperty) {
			String[] key = this.fieldName.split("\\.");
			DynamicObjectType dataEntityType = (DynamicObjectType) ((DynamicComplexProperty) this.getRefProp1())
					.getDynamicComplexPropertyType();

			// Example: mat.p.q.name, four keys, with a primary key named id becomes mat.p.q.id. A
			// leading join property name is removed first, then restored on fieldName and
			// fullFieldName, with subEntityName and the join property copied over.
			if (srcFieldProp instanceof MaterielProp && key.length >= 4) {
				// 物料字段特殊处理：保留完整路径，只把末级替换为主键
				boolean hasJoinProperty = this.joinProperty != null && key[0].equals(this.joinProperty.getName());
				if (hasJoinProperty) {
					String[] newKey = new String[key.length - 1];
					System.arraycopy(key, 1, newKey, 0, key.length - 1);
					key = newKey;
				}

				key[key.length - 1] = dataEntityType.getPrimaryKey().getName();
				filterField = ((IFieldHandle) srcFieldProp).createFilterField(this.getMainType(), StringUtils.join(key, "."));
				if (hasJoinProperty) {
					filterField.setFullFieldName(joinProperty.getName() + "." + filterField.getFullFieldName());
					filterField.setSubEntityName(subEntityName);
					filterField.setJoinProperty(joinProperty);
					filterField.setFieldName(joinProperty.getName() + "." + filterField.getFieldName());
				}
			} else {
				if (this.getSrcFieldProp() instanceof IFieldHandle) {
					String propName = String.format("%s.%s.%s", this.getSrcFieldProp().getName(),
							this.getRefProp1().getName(), dataEntityType.getPrimaryKey().getName());
					// A multi-select source needs the fbasedataid step after it:
					// src.fbasedataid.ref1.pk.
					if (this.getSrcFieldProp() instanceof MulBasedataProp) {
						propName = String.format("%s.fbasedataid.%s.%s", this.getSrcFieldProp().getName(),
								this.getRefProp1().getName(), dataEntityType.getPrimaryKey().getName());
					}
					return ((IFieldHandle) this.getSrcFieldProp()).createFilterField(this.getMainType(), propName);
				}
				filterField = new FilterField(this.getMainType(), this.getSrcFieldProp(), this.getRefProp1(),
						dataEntityType.getPrimaryKey(), dataEntityType.getName());
			}
		} else {
			// A collection refProp1 goes through its item's fbasedataid: src.ref1.fbasedataid.pk,
			// with a second fbasedataid after a multi-select source.
			DynamicObjectType dataEntityType = ((DynamicCollectionProperty) this.getRefProp1())
					.getDynamicCollectionItemPropertyType();
			BasedataProp fbasedataprop = (BasedataProp) dataEntityType.getProperty(FBASEDATAID);
			String propName = String.format("%s.%s." + FBASEDATAID + ".%s", this.getSrcFieldProp().getName(),
					this.getRefProp1().getName(), fbasedataprop.getComplexType().getPrimaryKey().getName());
			if (this.getSrcFieldProp() instanceof MulBasedataProp) {
				propName = String.format("%s." + FBASEDATAID + ".%s." + FBASEDATAID + ".%s",
						this.getSrcFieldProp().getName(), this.getRefProp1().getName(),
						fbasedataprop.getComplexType().getPrimaryKey().getName());
			}
			if (this.getSrcFieldProp() instanceof IFieldHandle) {
				return ((IFieldHandle) this.getSrcFieldProp()).createFilterField(this.getMainType(), propName);
			}
			filterField = new FilterField(this.getMainType(), this.getSrcFieldProp(), this.getRefProp1(),
					fbasedataprop.getComplexType().getPrimaryKey(), fbasedataprop.getComplexType().getName());

		}
		filterField.setLastBasedataProp(this.getLatestParent());
		filterField.setMulBasedata(this.isMulBasedata());
		return filterField;
	}

	public boolean isDesensitizeField() {
		// 脱敏字段显示标签展示
		IDataEntityProperty prop = PrivacyCenterTools.isDesensitized(this, "LIST");
		if (prop != null) {
			return true;
		}
		return false;
	}

	/**
	 * True means the field must not be searched. That holds when it is desensitized and either the
	 * permission service does not support search or its list strategy is set to something other
	 * than CLICKVIEW or PLAINTEXT. A field that is not desensitized, or whose strategy is blank,
	 * gives false.
	 */
	public boolean isDesenAndNoSearch() {
		IDataEntityProperty prop = PrivacyCenterTools.isDesensitized(this, "LIST");
		if (prop != null) {
			// 脱敏字段，判断是否支持模糊查询
			boolean isSupportSearch = PrivacyDataCenterManager.getPermissionService().isSupportSearch();
			if (!isSupportSearch) {
				return true;
			}
			// 获取在列表页面对脱敏字段的脱敏策略
			String strategy = PrivacyCenterUtils.getDesensitizeStrategy(prop, "LIST", null);
			if (StringUtils.isNotBlank(strategy)) {
				if ("CLICKVIEW".equals(strategy)
						|| "PLAINTEXT".equals(strategy)) {
					return false;
				}
				// 其他脱敏策略下不允许搜索
				log.debug("脱敏字段支持查询未开启或脱敏策略不符合条件，脱敏字段：{}", this.getCaption());
				return true;
			}
		}
		return false;
	}

	/**
	 * The source is only checked when it has a parent; the references are checked in order until
	 * one is reported encrypted.
	 */
	public boolean isEncryptField() {
		boolean isEncryptFields = false;
		IDataEntityProperty thisFieldProp = this.getSrcFieldProp();
		if (thisFieldProp != null && thisFieldProp.getParent() != null) {
			isEncryptFields = PrivacyCenterUtils.isEncryptField(thisFieldProp);
		}
		if (!isEncryptFields && this.getRefProp1() != null) {
			isEncryptFields = PrivacyCenterUtils.isEncryptField(this.getRefProp1());
		}
		if (!isEncryptFields && this.getRefProp2() != null) {
			isEncryptFields = PrivacyCenterUtils.isEncryptField(this.getRefProp2());
		}
		return isEncryptFields;
	}
	/**
	 * Always false here; the method is public and not final, so subclasses can override it.
	 */
	public boolean isVirtualFilterField(){
		return false;
	}
}
