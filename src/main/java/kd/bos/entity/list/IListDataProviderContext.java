/*
 * Carries the query settings a list data provider reads: order-by expression, filters, list
 * fields, entity type, SQL parameters, row limit and user options. Most optional members are
 * defaults that store nothing, so an implementation must override both getter and setter for a
 * value to round-trip. Otherwise setters such as setPKFields or setQueryBuilder are ignored and
 * the getters return fixed defaults.
 */
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 数据提供上下文信息
 * */
@ScriptDeprecated
@SdkPublic
public interface IListDataProviderContext {

	String getOrderByExpr();
	
	void setOrderByExpr(String orderby);

	void addQFilters(QFilter qfilter);
	
	List<QFilter> getQFilters();
	
	void setQFilters(List<QFilter> filters);
	
	List<ListField> getListFields();
	
	void setListFields(List<ListField> listFields);

	/**
	 * 列表字段中的主键字段列表
	 */
	default List<ListField> getPKFields() {
		// Returns a new empty list on every call, so additions made to the returned list are not
		// kept.
		return new ArrayList<>();
	}

	/**
	 * 列表字段中的主键字段列表
	 */
	default void setPKFields(List<ListField> pkFields) {
	}

	default List<ListField> getKeyFields() {
		return new ArrayList<>();
	}

	default void setKeyFields(List<ListField> keyFields) {

	}
	
	EntityType getEntityType();
	
	void setEntityType(EntityType e);
	
	void setParam(List<SqlParameter> params);

	/**
	 * Returns null rather than an empty list, so callers must check for null.
	 */
	default List<IDataEntityType> getDataEntityTypes() {
		return null;
	}

	default void setDataEntityTypes(List<IDataEntityType> dataEntityTypes) {
	}
	/**
	 * List下用户自定义设置
	 */
	@SdkInternal
	void setListUserOption(ListUserOption listUserOption);

	/**
	 * 设置返回的最大数据条数
	 */
	void setMaxReturnData(int max);

	default int getMaxReturnData() {
		// Fixed default row limit, used when the implementation does not keep the value passed to
		// setMaxReturnData.
		return 100000;
	}

	default void setForceSqlQuery(boolean forceSqlQuery) {
	}

	default boolean isForceSqlQuery() {
		return false;
	}

	/**
	 * 用于查询的字段列表
	 */
	default List<ListField> getVisibleSelectFieldList() {
		return new ArrayList<>();
	}
	/**
	 * 设置用于查询的字段列表
	 */
	@SdkInternal
	default void setVisibleSelectFieldList(List<ListField> visibleSelectFieldList) {

	}

	default QueryBuilder getQueryBuilder() {
		// Null by default, as with getDataEntityTypes.
		return null;
	}

	default void setQueryBuilder(QueryBuilder queryBuilder) {
		
	}
	default ListUserOption getListUserOption() {
		// A new ListUserOption on each call, unrelated to whatever setListUserOption received
		// unless the implementation overrides both.
		return new ListUserOption();
	}
	/**
	 * 内部调用专用
	 **/
	default boolean isNeedResum() {
		return false;
	}
	
	/**
	 * 判断元数据的实体是否为自定义列表实体
	 * */
	default boolean isCustomListDataProvider() {
		return false;
	}
	
	/**
	 * 设置是否为自定义列表的实体
	 * */
	@SdkInternal
	 default void setCustomListDataProvider(boolean isCustomListDataProvider) {
		
	}
	default void setDefaultOrder(boolean defaultOrder){}
}
