/*
 * Holds the parameters of a paged, filtered and sorted query over one entity type. These are the
 * fields to total, the fields to return, the filters, the sort order, the rows to skip, the row
 * limit and a timeout. It is abstract and only carries this state through plain getters and
 * setters, so execution is left to subclasses. Being Serializable, all of these fields travel with
 * an instance.
 */
package kd.bos.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 查询构造器
 *
 */
@SdkPublic
@ScriptDeprecated
public abstract class AbstractQueryBuilder implements Serializable{
	
	/**
	 * Query timeout in seconds, 30 unless set. Neither constructor that takes arguments assigns
	 * it, so a builder created from another builder starts again at 30.
	 */
	private int timeOutSecends=30;
	
	public AbstractQueryBuilder() {
	}
	
	/**
	 * 
	 * @param sumFileds 合计的字段
	 * @param fields  返回的字段
	 * @param qFilters 过滤条件
	 * @param orderbys 排序条件
	 * @param skip 跳过的记录行数
	 * @param limit  返回记录条数
	 * @param entityType 实体类型
	 */
	public AbstractQueryBuilder(List<ListField> sumFileds,String fields, QFilter[] qFilters,String orderbys, int skip,int limit
			,IDataEntityType entityType) {
	    // Field initializers run before this body, so passing null for sumFileds or qFilters
	    // replaces the empty defaults with null.
	    this.sumFields = sumFileds;
		this.selectFields = fields;
		this.filters=qFilters;
		this.orderBys = orderbys;
		this.start=skip;
		this.limit=limit;
		this.entityType=entityType;
	}
	
	/**
	 * Copies references only: the sum-field list, the filter array and the entity type are shared
	 * with q, so a change to the shared list or array shows in both builders.
	 */
	public AbstractQueryBuilder(AbstractQueryBuilder q) {
	    this.sumFields = q.sumFields;
		this.selectFields = q.selectFields;
		this.filters=q.filters;
		this.orderBys=q.orderBys;
		this.start=q.start;
		this.limit=q.limit;
		this.entityType=q.entityType;
	}

	/**
	 * Defaults to an empty list, as filters defaults to an empty array, so the no-argument
	 * constructor never leaves them null.
	 */
	List<ListField> sumFields = new ArrayList<ListField>();
	
    public List<ListField> getSumFields() {
		return sumFields;
	}

	public void setSumFields(List<ListField> sumFields) {
		this.sumFields = sumFields;
	}

	public String getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(String selectFields) {
		this.selectFields = selectFields;
	}
	/**
     * 返回的字段
     */
	String selectFields;

	public QFilter[] getFilters() {
		return filters;
	}

	public void setFilters(QFilter[] filters) {
		this.filters = filters;
	}

	/**
	 * 过滤条件
	 */
	
	QFilter[] filters=new QFilter[0];
	
	public String getOrderBys() {
		return orderBys;
	}

	public void setOrderBys(String orderBys) {
		this.orderBys = orderBys;
	}

	public int getStart() {
		return start;
	}

	/**
	 * start is the number of rows skipped and limit the number returned; for example, start 20
	 * with limit 10 yields rows 21 to 30 of the ordered result.
	 */
	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public IDataEntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(IDataEntityType entityType) {
		this.entityType = entityType;
	}

	/*
	 * 排序语句
	 * */
	String orderBys;
	/**
	 * 跳过的记录数
	 */
	int start;
	/**
	 * 返回记录的条数
	 */
	int limit;
	
	/*
	 * 实体类型
	 */
	IDataEntityType entityType;

	public int getTimeOutSecends() {
		return timeOutSecends;
	}

	public void setTimeOutSecends(int timeOutSecends) {
		this.timeOutSecends = timeOutSecends;
	}
	
	
}
