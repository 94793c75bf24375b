/*
 * Stand-in for the base data module's filter builder: the filters that limit which base data a
 * field may take. The special and per-field data rules come from the permission service (which
 * adds no restriction here); the field's own filters are its core F7 filter on the model.
 */
package kd.bos.base;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.IBasedataField;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.service.ServiceFactory;

public final class BasedataQFilterBuilder {

    private BasedataQFilterBuilder() {
    }

    public static QFilter getSpecialDataPermissionFilter(String appId, String entityNum, String permItemId) {
        return ServiceFactory.getService(ICorePermissionService.class).getOperationRuleFilter(appId, entityNum, "view",
            null, new StringBuilder());
    }

    public static List<QFilter> getBaseDataPropertyQFilters(IDataModel model, String entityNum, IBasedataField field,
            String appId, String permItemId) {
        return field.buildCoreFilterByString(model);
    }

    public static QFilter getDataRuleForBdProp(String appId, String entityNum, String fieldKey, String permItemId,
            Map<String, Object> customParam) {
        return ServiceFactory.getService(ICorePermissionService.class).getDataPermWithOrg(
            RequestContext.get().getCurrUserId(), appId, entityNum, customParam);
    }
}
