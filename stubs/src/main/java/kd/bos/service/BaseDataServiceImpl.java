/*
 * Stand-in for the platform's base-data service, found by ServiceFactory for IBaseDataService. Base-data
 * control (sharing base data out to orgs by control strategies) is a whole subsystem that is not here:
 * no entity's base data is under control (checkBaseDataCtrl keeps the interface's false) and no
 * base-data filter applies (the interface's null). The module calls no other member; the interface's
 * abstract ones refuse.
 */
package kd.bos.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceImpl implements IBaseDataService {

    private static UnsupportedOperationException refused() {
        return new UnsupportedOperationException("Base-data control is not part of this stand-in");
    }

    @Override
    public DynamicObjectCollection queryBaseData(String entityID, Long useorgID, QFilter filter, String selectProerty) {
        throw refused();
    }

    @Override
    public void refreshBaseDataUseRange(String baseDataName, List<Long> orgIds) {
        throw refused();
    }

    @Override
    public void handleDisable(String number, DynamicObject[] dataobj) {
        throw refused();
    }

    @Override
    public void baseDataAssignHandler(DynamicObject baseDataobj, Long orgId, Long createOrgId) {
        throw refused();
    }

    @Override
    public void baseDataAddnewHandler(DynamicObject baseDataobj, Long orgId) {
        throw refused();
    }

    @Override
    public void baseDataAddnewHandler(DynamicObject[] baseDataobjs) {
        throw refused();
    }

    @Override
    public void baseDataOrgChangeHandler(DynamicObject baseDataobj) {
        throw refused();
    }

    @Override
    public void baseDataSubmitHandler(DynamicObject baseDataobj, Long orgId) {
        throw refused();
    }

    @Override
    public void baseDataAuditHandler(DynamicObject baseDataobj, Long orgId) {
        throw refused();
    }

    @Override
    public void baseDataCtrlChangeHandler(DynamicObject dataobj) {
        throw refused();
    }

    @Override
    public void baseDataCtrlChangeHandler(List<DynamicObject> dataobjs) {
        throw refused();
    }

    @Override
    public void clearCache(DynamicObject baseDataobj) {
        throw refused();
    }

    @Override
    public void baseDataDeleteHandler(DynamicObject[] baseDataObjs) {
        throw refused();
    }

    @Override
    public void baseDataDeleteHandler(DynamicObject baseDataObjs, Long createorgId) {
        throw refused();
    }

    @Override
    public void orgAddnewHandler(Long id) {
        throw refused();
    }

    @Override
    public void orgAddnewHandler(Long id, List<Long> parentorgIds) {
        throw refused();
    }

    @Override
    public void handleManageOrg(DynamicObject dataobj) {
        throw refused();
    }

    @Override
    public void saveBaseDataExc(DynamicObject dataobj, Long selfCreateOrgId, Long sourceCreateOrgId,
            List<Long> modifyPropType) {
        throw refused();
    }
}
