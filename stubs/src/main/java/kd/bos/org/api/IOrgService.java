/*
 * Stand-in for the org service: the business orgs of an org function (the orgs of its default
 * view, or of the view with that number), the orgs below given orgs in a view, org views, the
 * root org. The authorized variants give what the user may use, which without a permission
 * subsystem is every org of the function. OrgServiceImpl answers from the org tables.
 */
package kd.bos.org.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.org.model.BizViewQueryParam;
import kd.bos.orm.query.QFilter;

public interface IOrgService {

    List<Long> getBizOrgIds(String orgFunc, QFilter filter, String orderBy, int top);

    QFilter getBizOrgFilter(String orgFunc);

    DynamicObjectCollection getBizOrgs(String orgFunc, QFilter filter, String selectFields, String orderBy, int top);

    DynamicObjectCollection getBizOrgs(String orgFunc, QFilter filter, String selectFields, String orderBy, int start,
            int top);

    List<Long> getAuthorizedBizOrgIds(long userId, String orgFunc, String entityNum, String permItem, String appId,
            QFilter filter, String orderBy, int top);

    DynamicObjectCollection getAuthorizedBizOrgs(long userId, String orgFunc, String entityNum, String permItem,
            String appId, QFilter filter, String selectFields, String orderBy, int top);

    DynamicObjectCollection getAuthorizedBizOrgs(long userId, String orgFunc, String entityNum, String permItem,
            String appId, QFilter filter, String selectFields, String orderBy, int start, int top);

    /** The given orgs (when includeSelf) and every org below them in the view, disabled ones only when asked. */
    List<Long> getAllSubordinateOrgs(long viewId, List<Long> orgIds, boolean includeSelf, boolean includeDisable);

    /** The views matching the parameter, keyed by id (id, number, name, treetype, isdefault). */
    Map<Object, DynamicObject> getView(BizViewQueryParam param);

    long getRootOrgId();

    /** The given orgs that belong to the view with the given number, in the given order. */
    List<Long> filterOrgDuty(List<Long> orgIds, String viewNumber);
}
