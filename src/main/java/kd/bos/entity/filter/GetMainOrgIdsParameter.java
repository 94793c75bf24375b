/*
 * The arguments of PermissionFilterUtil.getMainOrgIds: the main org field, the entity and app, the
 * extra filter, the fields to select, the ordering, the page (start row and row count) and the
 * permission item.
 */
package kd.bos.entity.filter;

import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class GetMainOrgIdsParameter {

    private final BasedataProp bdProp;
    private final String entityTypeId;
    private final String appId;
    private final QFilter qFilter;
    private final String selectFields;
    private final String orderBy;
    private final int top;
    private final String permissionItem;
    private int start;

    public GetMainOrgIdsParameter(BasedataProp bdProp, String entityTypeId, String appId, QFilter qFilter,
            String selectFields, String orderBy, int top, String permissionItem) {
        this.bdProp = bdProp;
        this.entityTypeId = entityTypeId;
        this.appId = appId;
        this.qFilter = qFilter;
        this.selectFields = selectFields;
        this.orderBy = orderBy;
        this.top = top;
        this.permissionItem = permissionItem;
    }

    public BasedataProp getBdProp() {
        return bdProp;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public String getAppId() {
        return appId;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public int getTop() {
        return top;
    }

    public String getPermissionItem() {
        return permissionItem;
    }

    /** First row of the page; 0, the first page, unless set. */
    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }
}
