/*
 * Reads a column value that may sit on an entry row of an organization. For entry fields it
 * returns the full-name text from OrgFullNameFetcher and caches it per row primary key. The
 * private helpers pick the organization structure row that matches a view scheme or a function
 * view, falling back to the view numbered "15".
 */
package kd.bos.entity.list.column;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.OrgFullNameFetcher;
import kd.bos.entity.property.org.OrgViewSchemeProp;

import org.jetbrains.annotations.Nullable;

/**
 * <pre>
 * 分录行属性：用于行属性中是分录的
 *    1. 分录是已经预加载的，因此from中无需加入分录
 *    2. getValue需要取到分录中的属性
 * </pre>
 */
public class OrgEntryPropColumnDesc extends ColumnDesc {

    private boolean isFieldExist = false;
    /**
     * Supplied through setOrgObjects and keyed by row primary key. It is passed to
     * OrgFullNameFetcher and read directly by getViewDynamicObjectExternal.
     */
    private Map<Object, DynamicObject> orgObjects;
    /**
     * Holds only non-null results, so a row whose lookup returned null is fetched again on every
     * call.
     */
    private Map<Object, String> cachedValue = new HashMap<>(16);


	/**
	 * 设置组织对象集合，避免重复查询组织对象
	 *
	 * @param orgObjects 组织对象集合
	 */
	public void setOrgObjects(Map<Object, DynamicObject> orgObjects) {
		this.orgObjects = orgObjects;
	}

	public OrgEntryPropColumnDesc(String key, IDataEntityProperty srcFieldProp, IDataEntityProperty fieldProp) {
		super(key, srcFieldProp, fieldProp);
	}

	@Override
	public Object getValue(DynamicObject o) {
		// With no field property there is nothing to read, so the cell is empty.
		if (fieldProp == null) {
			return null;
		}

		IDataEntityType dataEntityType = getDataEntityType();
		// isFieldExist is computed only when getDataEntityType() returns null. Otherwise it keeps
		// whatever value it already has, which starts as false.
		if (dataEntityType == null) {
			dataEntityType = o.getDataEntityType();
			if (dataEntityType instanceof MainEntityType) {
				isFieldExist = ((MainEntityType) dataEntityType).findProperty(fieldProp.getName()) != null;
			} else {
				isFieldExist = dataEntityType.getProperties().get(fieldProp.getName()) != null;
			}
		}

		if (isFieldExist) {
			// 不删除数据的Parent属性，这里对于分录还是特殊处理
			if (fieldProp.getParent() instanceof EntityType) {
				// The cache key is only the row primary key, so one instance must not be shared
				// between columns.
				String cacheValue = cachedValue.get(o.getPkValue());
				if (cacheValue != null) {
					return cacheValue;
				}
				String entityName = fieldProp.getParent().getName();
				// The entry collection is read from the row under the name of the field's parent
				// entity.
				DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) ((IDataEntityProperty) dataEntityType
						.getProperties().get(entityName)).getValue(o);
				String valueStr = OrgFullNameFetcher.fetchFullName(fieldProp, srcFieldProp, dynamicObjectCollection,
						this.orgObjects, o);
				if (valueStr != null) {
					cachedValue.put(o.getPkValue(), valueStr);
					return valueStr;
				}
				return null;

			}
			return fieldProp.getValueFast(o);
		}
		return null;
		
	}

	@Nullable
	private DynamicObject getViewDynamicObjectExternal(DynamicObject o, OrgViewSchemeProp orgViewScheme, String orgFunc,
			DynamicObjectCollection dynamicObjectCollection) {
		// The organization is looked up by the row's primary key, and entry rows are indexed by
		// primary key for matching against structure rows.
		DynamicObject orgDynamicObject = orgObjects.get(o.getPkValue());
		Map<Object, DynamicObject> structureObjectMap = new HashMap<>(dynamicObjectCollection.size());
		for (DynamicObject object : dynamicObjectCollection) {
			structureObjectMap.put(object.getPkValue(), object);
		}
		if (orgDynamicObject != null) {
			DynamicObjectCollection structure = (DynamicObjectCollection) orgDynamicObject.get("structure");

			DynamicObject orgUnitStrucObj = null; // 以行政视图为准的结构对象
			for (DynamicObject object : structure) {
				DynamicObject viewObject = (DynamicObject) object.get("view");
				if (viewObject != null) {
					// Returns at the first structure row whose view matches. A row with view "15"
					// is remembered, and the last one seen is used as the fallback.
					if (isCurrentViewTypeOrFunc(orgViewScheme, orgFunc, viewObject)) {
						// 当前视图 或者 功能视图 的结构
						return structureObjectMap.get(object.getPkValue());
					} else if ("15".equals(viewObject.getString("number"))) {
						orgUnitStrucObj = structureObjectMap.get(object.getPkValue());
					}
				}
			}
			// 没有找到当前视图或者功能视图的，默认取行政视图
			return orgUnitStrucObj;
		}
		return null;
	}

	private DynamicObject getFunctionObject(OrgViewSchemeProp orgViewScheme,
			DynamicObjectCollection dynamicObjectCollection, DynamicProperty view) {
		DynamicObject orgUnitStrucObj = null;
		for (DynamicObject dynamicObject : dynamicObjectCollection) {
			// Each entry row must carry a view object, because its "number" is read without a null
			// check.
			DynamicObject viewObject = (DynamicObject) view.getValue(dynamicObject);
			String viewId = viewObject.getString("number");
			// An exact scheme-number match wins at once. Otherwise the last row with view "15" is
			// returned, or null when there is none.
			if (orgViewScheme.getNumber().equals(viewId)) {
				return dynamicObject;
			}else if ("15".equals(viewId)) {
				orgUnitStrucObj = dynamicObject;
			}
		}
		return orgUnitStrucObj;
	}

	private static boolean isCurrentViewTypeOrFunc(OrgViewSchemeProp orgViewScheme, String orgFunc,
			DynamicObject viewObject) {
		if (viewObject != null) {
			Object viewNumber = viewObject.get("number");
			Object treetype = viewObject.get("treetype");
			// 匹配当前视图或功能视图
			if (orgViewScheme != null && StringUtils.isNotBlank(orgViewScheme.getNumber())) {
				if (orgViewScheme.getNumber().equals(viewNumber)) {
					return true;
				}
			} else if (StringUtils.isNotBlank(orgFunc)) {
				if (orgFunc.equals(treetype) && viewObject.getBoolean("isdefault")) {
					return true;
				}
			}
		}
		return false;
	}
}
