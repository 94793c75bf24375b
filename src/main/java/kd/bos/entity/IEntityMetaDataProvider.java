/*
 * Declares the lookups a metadata provider answers by entity number or id: entity types, runtime
 * versions, operations, organization relations, link sets, plugin scripts, table definitions and
 * permission data. Implementations supply the abstract methods, while the default methods let a
 * provider skip features by returning null, empty or newly created results. The only default that
 * calls back into the interface is batchLoadRuntmeMetadataVersion, which builds its map by calling
 * getRuntimeMetadataVersion once per number. Callers must treat the null-returning defaults as
 * possible nulls.
 */
package kd.bos.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.org.OrgRelationConfig;

/**
 * 元数据服务提供接口
 */
public interface IEntityMetaDataProvider {

	/**
	 * 获取租户内的功能实体列表
	 * @param featureId 特征ID
	 * @param menuNumber 页面标识 
	 * @return String 功能实体编号列表
	 */
	List<String> getFeatureEnabledEntity(String featureId, String menuNumber);

	/**
	 * 根据应用编码获取应用信息
	 *
	 * @param appNumber
	 * @return AppInfo
	 */
	default AppInfo getAppInfo(String appNumber) {
		// Returns null unless overridden, so callers of this and the other null-returning defaults
		// must check the result.
		return null;
	}

	/**
	 * 根据应用编码获取菜单信息
	 *
	 * @param appNumber 应用号
	 * @return
	 */
	default List<AppMenuInfo> getAppMenusInfoByAppId(String appNumber) {
		return null;
	}

	/**
	 * 根据应用编码获取菜单信息
	 *
	 * @param appNumber 应用号
	 * @param fromId
	 * @return
	 */
	default AppMenuInfo getAppMenuInfo(String appNumber, String fromId) {
		return null;
	}

	/**
	 * 根据应用id获取应用编码
	 *
	 * @param appId
	 * @return String
	 */
	default String getAppNumberById(String appId) {
		return null;
	}

	/**
	 * 加载主实体类型
	 *
	 * @param entityNumber
	 *            the entity number
	 * @return MainEntityType 返回实体类型，如果实体不存在返回null
	 */
	public MainEntityType getDataEntityType(String entityNumber);

	/**
	 * 取得实体的版本号
	 *
	 * @param entityNumber
	 *            the entity number
	 * @return String
	 */
	public String getRuntimeMetadataVersion(String entityNumber);

	/**
	 * 取得批量实体的版本号
	 *
	 * @param entityNumbers
	 *            the entity numbers
	 * @return the map< string, string>
	 */
	default Map<String, String> batchLoadRuntmeMetadataVersion(Collection<String> entityNumbers) {
		// Null or empty input gets the immutable shared empty map, so callers must not add entries
		// to that result.
		if (entityNumbers == null || entityNumbers.isEmpty()) {
			return Collections.emptyMap();
		} else {
			// Sized to the input, but duplicate numbers collapse to one key: [a, a, b] makes three
			// version calls and gives two entries.
			Map<String, String> result =
					new HashMap<>(entityNumbers.size());
			for (String number : entityNumbers) {
				// Stores whatever the single lookup returns, including null, since HashMap accepts
				// null values.
				result.put(number, getRuntimeMetadataVersion(number));
			}
			return result;
		}
	}

	/**
	 * 加载引用实体类型
	 *
	 * @param entityNumber
	 *            the entity number
	 * @return RefEntityType 返回实体类型，如果实体不存在返回null
	 */
	public RefEntityType getRefEntityType(String entityNumber);

	/**
	 * Gets the ref entity types.
	 *
	 * @param entityNumbers
	 *            the entity numbers
	 * @return the ref entity types
	 */
	default Map<String, RefEntityType> getRefEntityTypes(Collection<String> entityNumbers) {
		// Unlike the batch version lookup, this default does not fall back to getRefEntityType for
		// each number; it simply returns null.
		return null;
	};

	/**
	 * 根据实体id取得实体编码
	 *
	 * @param entityId
	 *            the entity id
	 * @return String 实体编码
	 */
	public String getEntityNumberById(String entityId);

	/**
	 * <pre>
	 * 调用DynamicObjectDataService的操作返回
	 * 方法参数
	 * --表名			String tableName			
	 * --操作类型		String type:save、submit、audit、unAudit
	 * 方法返回
	 * --Map<String, Object>	返回该实体该操作的服务类配置信息map
	 * --service			  --服务类
	 * --isChildOp 			  --是否是子实体操作
	 * --pkListField		  --多ID字段名
	 * --refType 			  --子实体操作类型
	 * --refOps				  --子实体支持的操作
	 * --getRefOps()
	 * 方法功能说明
	 * --返回该实体该操作的服务类配置信息，去掉了主键判断的校验
	 * </pre>
	 */
	public Map<String, Object> getDataEntityOperate(String tableName, String type);

	/**
	 * <pre>
	 * Operations 表单的操作
	 * 方法参数
	 * --表名			String tableName			
	 * 方法返回
	 * --Operations	返回该实体支持的所有操作
	 * 方法功能说明
	 * --返回该实体该表单的所有操作
	 * </pre>
	 */
	default Operations getDataEntityOperations(String entityId){
		// Returns a new, empty Operations object on every call, so each caller gets its own
		// instance.
		return new Operations();
	};

	/**
	 * <pre>
	 * 调用DynamicObjectDataService的操作返回
	 * 方法参数
	 * --表名			String tableName			
	 *    *方法返回
	 * --Map<String, Object>	返回该实体该操作的服务类配置信息map
	 * --service			  --服务类
	 * --isChildOp 			  --是否是子实体操作
	 * --pkListField		  --多ID字段名
	 * --refType 			  --子实体操作类型
	 * --refOps				  --子实体支持的操作
	 * --getRefOps()
	 * 
	 * 方法功能说明
	 * --返回该实体的所有可接入操作服务类信息，去掉了主键判断的校验
	 * </pre>
	 */
	public List<Map<String, Object>> getDataEntityOperate(String number);

	/**
	 * <pre>
	 * 方法参数
	 * --表名			Collection<String> numbers
	 *
	 * 方法返回
	 * --Map<String, List<String>>	key是表名，value是该实体的操作标识列表
	 * </pre>
	 */

	default Map<String, List<String>> getDataEntityOperationKeys(
			Collection<String> numbers) {
		// Returns an immutable empty map whatever numbers are given.
		return Collections.emptyMap();
	}

	/**
	 * <pre>
	 * 调用DynamicObjectDataService的操作返回
	 * 方法参数
	 * --表名			String tableName
	 *    *方法返回
	 * --Map<String, Object>	返回该实体的所有可接入操作服务类信息，去掉了主键判断的校验
	 * --service			  --服务类
	 * --isChildOp 			  --是否是子实体操作
	 * --pkListField		  --多ID字段名
	 * --refType 			  --子实体操作类型
	 * --refOps				  --子实体支持的操作
	 * --getRefOps()
	 *
	 * 方法功能说明
	 * --返回该实体的所有可接入操作服务类列表信息，去掉了主键判断的校验
	 * </pre>
	 */
	public Map<String, List<Map<String, Object>>> getDataEntityNetCtrlOperate(String tableName);


	public default List<Map<String, Object>> getGenExtPlugins(String entityNumber) {
		// Returns an immutable empty list, so a caller that wants to add plugins must copy it
		// first.
		return Collections.emptyList();
	};

	/**
	 * <pre>
	 * 调用实体信息
	 * 方法参数
	 * --表名			String tableName
	 *     *方法返回
	 * --Map<String, OrgRelationConfig>>	返回该实体的每个组织字段对应的基础资料定义列表
	 * 方法功能说明
	 * 返回该实体的每个组织字段对应的基础资料定义列表
	 *
	 </pre>
	 */
	public Map<String, OrgRelationConfig> getDataEntityPrincipalRelation(
			String tableName);

	/**
	 * 返回主实体是否包含某分录实体类型
	 * @param mainEntityNumber
	 * @param subEntities
	 * @return
	 */
	DynamicObjectType getSubDataEntityType(String mainEntityNumber, Collection<String> subEntities);

	/**
	 * <pre>
	 * 调用实体信息
	 * 方法参数
	 * --基础资料ID		 String baseDataId
	 * --基础资料字段名   String fieldName
	 * 方法返回
	 * --FilterCondition		  返回该实体的组织字段对应的用户权限表结构定义
	 * --其中，字段名规则为：
	 * ----fieldName 单独过滤  (qfe_period)
	 * ----字段.childFieldName 联合过滤  (cfe_entry.qfe_e_cid)
	 * 方法功能说明
	 * 返回该实体的组织字段对应的用户权限表结构定义
	 * </pre>
	 */
	public FilterCondition getBaseDataFieldFilterMeta(String baseDataId,
													  String fieldName);

	/**
	 * 取得主实体对应的LinkLineSet
	 *
	 * @param entityNumber
	 *            the entity number
	 * @return LinkSetElement
	 */
	public LinkSetElement getLinkSet(String entityNumber);

	/**
	 * 取得主实体对应的CtLinkLineSet
	 *
	 * @param entityNumber
	 *            the entity number
	 * @return CtLinkSetElement
	 */
	public CtLinkSetElement getCtLinkSet(String entityNumber);

	/**
	 * <pre>
	 * 调用Plugin脚本信息
	 * 方法参数
	 * --实体ID   String entityNumber
	 * 方法返回
	 * --String		  脚本插件的字符串
	 * 方法功能说明
	 * 返回该实体的所有Plugin脚本
	 * </pre>
	 */
	public String getPluginScripts(String entityNumber);

	/**
	 * 加载表定义
	 */
	public TableDefine loadTableDefine(String workflowEntityNumber, String inputTableEntityNumber);
	/**
	 * Overload that finds the table definition by its numeric id instead of by the two entity
	 * numbers.
	 */
	public TableDefine loadTableDefine(Long inputTableID);

	/**
	 * 获取实体的权限控制类型
	 * @param entityNumber
	 * @return
	 */
	default PermissionControlType getPermissionControlType(String entityNumber) {
		// Returns null rather than a default control type when the provider does not override
		// this.
		return null;
	};

	/**
	 * 获取实体支持的权限项
	 * @param entityNumber
	 * @return
	 */
	default Set<String> getPermissionItems(String entityNumber){
		// Returns a new mutable set on each call, unlike the immutable empties above, so callers
		// may add to it.
		return new HashSet<String>();
	};


	/**
	 * 获取页面模型中启用模式的控制项
	 */
	default Map<String, List<String>> getEnabledControlsMap(String menuId){
		// Returns a new mutable map with initial capacity 16 on every call.
		return new HashMap<String, List<String>>(16);
	};

	/**
	 * 根据实体编码获取应用编码
	 */
	default Map<String, String> getAppNumberByEntityNumbers(List<Object> entityNumbers){
		// Returns an empty mutable map without reading the given numbers.
		return new HashMap<String, String>(16);
	};
}
