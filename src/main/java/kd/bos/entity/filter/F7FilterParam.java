/*
 * Carries the options for building an F7 filter on a base-data entity. These are the entity id or
 * type, four boolean switches, a main-organization filter, and the time and user services. It only
 * stores values: callers fill it through the seven-argument constructor or the setters, and read
 * them back through the getters.
 */
package kd.bos.entity.filter;

import kd.bos.entity.BasedataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 过滤条件与基础资料的F7配置
 * 
 */
@ScriptDeprecated
@SdkPublic
public class F7FilterParam {

    /**
     * Neither constructor sets this, so it stays null until setEntityType is called, and readers
     * must allow for null.
     */
    private BasedataEntityType entityType;
    private String entityId;
    private boolean isShowUsed;
    private boolean isEnable;
    private boolean isContainMainOrg;
    private boolean isNoLimit;
    private ITimeService timeService;
    private IUserService userService;
    /**
     * Both constructors leave this null too; only setMainOrgFilter fills it.
     */
    private QFilter mainOrgFilter;
    
    /**
     * Leaves every flag false and every reference null, so each needed value must be set
     * afterwards through the setters.
     */
    public F7FilterParam(){}
    
    /**
     * 构造函数
     * 
     * @param entityId 基础资料实体
     * @param isShowUsed 是否含已禁用选项
     * @param isEnable 是否包含已分配
     * @param isContainMainOrg 是否包含全组织
     * @param isNoLimit 是否无组织隔离
     * @param timeService 业务时间服务
     * @param userService 用户服务
     */
    public F7FilterParam(String entityId, boolean isShowUsed, boolean isEnable, boolean isContainMainOrg,
        boolean isNoLimit, ITimeService timeService, IUserService userService) {
        // Assigns every field except entityType and mainOrgFilter, which still need their own
        // setters after construction.
        super();
        this.entityId = entityId;
        this.isShowUsed = isShowUsed;
        this.isEnable = isEnable;
        this.isContainMainOrg = isContainMainOrg;
        this.isNoLimit = isNoLimit;
        this.timeService = timeService;
        this.userService = userService;
    }

    public boolean isShowUsed() {
        return isShowUsed;
    }

    /**
     * The boolean setters drop the is prefix (setShowUsed for isShowUsed), while the getters keep
     * it, so a search for one name will not find the other.
     */
    public void setShowUsed(boolean isShowUsed) {
        this.isShowUsed = isShowUsed;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean isContainMainOrg() {
        return isContainMainOrg;
    }

    public void setContainMainOrg(boolean isContainMainOrg) {
        this.isContainMainOrg = isContainMainOrg;
    }

    public boolean isNoLimit() {
        return isNoLimit;
    }

    public void setNoLimit(boolean isNoLimit) {
        this.isNoLimit = isNoLimit;
    }

    public ITimeService getTimeService() {
        return timeService;
    }

    public void setTimeService(ITimeService timeService) {
        this.timeService = timeService;
    }

    public IUserService getUserService() {
        return userService;
    }

    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public BasedataEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(BasedataEntityType entityType) {
        this.entityType = entityType;
    }

    public QFilter getMainOrgFilter() {
        return mainOrgFilter;
    }

    public void setMainOrgFilter(QFilter mainOrgFilter) {
        this.mainOrgFilter = mainOrgFilter;
    }
}
