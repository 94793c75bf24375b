/*
 * Holds a list of operation types plus the data the cache needs to manage it: a creation time for
 * the ten-minute expiry and the languages already merged in. The serializer fills the list through
 * the collection getter. It also offers lookup by ID and two filters that keep the types usable
 * for a given model type, app and entity, returning new sets that share the same OperationType
 * objects.
 */
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.config.EnvConfigurationUtil;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.pureplatform.PurePlatformBlackList;
import kd.bos.lang.Lang;

/**
 * 操作类型集合
 */
public class OperationTypes {
    /**
     * Filled through the CollectionPropertyAttribute getter when the serializer reads the XML.
     */
    private List<OperationType> opTypes = new ArrayList<>();

    /**
     * Set at construction and used as the start of the expiry window.
     */
    private Date createTime = new Date();

    /**
     * 1000 * 60 * 10 = 600,000 ms, i.e. ten minutes.
     */
    private static final long CACHE_OVERTIME = 1000 * 60 * 10;

    /**
     * Language strings whose texts have been merged into the types; callers add zh_CN first when
     * building from XML.
     */
    private List<String> loadedLangs = new ArrayList<>(3);

    @CollectionPropertyAttribute(collectionItemPropertyType = OperationType.class)
    public List<OperationType> getOpTypes() {
        return opTypes;
    }

    public void setOpTypes(List<OperationType> opTypes) {
        this.opTypes = opTypes;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public boolean isCacheOverTime() {
        Date currTime = new Date();
        if (this.createTime == null)
            this.createTime = new Date();
        // Expired only when strictly more than 600,000 ms have passed; a null createTime is set to
        // now, which restarts the window.
        return Long.compare(currTime.getTime() - this.createTime.getTime(), CACHE_OVERTIME) > 0;
    }

    public boolean isLoaded(Lang lang) {
        // A null language counts as already loaded, so the cache returns without merging anything.
        if (lang == null)
            return true;
        return this.loadedLangs.contains(lang.toString());
    }

    public void setLoaded(Lang lang) {
        // Duplicates are ignored, so each language is recorded once.
        if (lang != null && !this.loadedLangs.contains(lang.toString()))
            this.loadedLangs.add(lang.toString());
    }

    /**
     * 获取操作类型
     *
     * @param opTypeId 操作类型ID
     * @return 操作类型
     */
    public OperationType get(String opTypeId) {
        // Linear scan with case-insensitive ID comparison; a blank ID or a null list returns null.
        if (this.opTypes == null || StringUtils.isBlank(opTypeId))
            return null;
        for (OperationType opType : this.opTypes) {
            if (StringUtils.equalsIgnoreCase(opTypeId, opType.getId())) {
                return opType;
            }
        }
        return null;
    }

    /**
     * 是否是实体操作类型
     */
    public boolean isEntityOperation(String opTypeId) {
        OperationType opType = get(opTypeId);
        // An entity operation is one that names a non-blank operation service class.
        return opType != null && StringUtils.isNotBlank(opType.getOpServiceClass());
    }

    /**
     * 操作定义使用范围的如下条件过滤：
     * 1、如果配置为“全局范围”，则该操作得有效范围为全局，与操作所指定的应用编码和实体编码无关。
     * 2、如果配置为“应用范围”，则该操作的有效范围为操作所指定的应用，与操作所指定的实体编码
     * 无关，且当前菜单或列表所在的应用编码必须与操作定义指定的应用编码一致，才可以使用
     * 该操作。
     * 3、如果配置为“实体范围”，则该操作的有效范围为操作所指定的实体编码所在的单据或主界面，
     * 当前菜单或列表所在的实体编码必须与操作定义指定的实体编码一致，才可以使用该操作。
     * <p>
     * 过滤属于某个实体的操作
     *
     * @param modelTypes   支持的模型类型，为空表示全部类型
     * @param appNumber    操作所属应用编码，为空表示不限
     * @param entityNumber 操作所属实体编码，为空表示不限
     */
    public OperationTypes filter(Set<String> modelTypes, String appNumber, String entityNumber) {
        // Iterates from the end, so the result lists matching types in reverse of the source
        // order. modelTypes must not be null, as isEmpty is called on it.
        OperationTypes opTypes = new OperationTypes();
        for (int i = getOpTypes().size() - 1; i >= 0; i--) {
            OperationType opType = getOpTypes().get(i);
            boolean isMyDish = true;
            // Range 1 checks the app and range 3 the entity. The check is skipped when the type
            // lists none or the caller passes a blank value. contains is case-sensitive here.
            switch (opType.getAppliedRange()) {
                case 1:
                    // 按应用
                    if (!opType.getAppNumbers().isEmpty() && StringUtils.isNotBlank(appNumber))
                        isMyDish = isMyDish && opType.getAppNumbers().contains(appNumber);
                    break;
                case 3:
                    // 按实体
                    if (!opType.getEntityNumbers().isEmpty() && StringUtils.isNotBlank(entityNumber))
                        isMyDish = isMyDish && opType.getEntityNumbers().contains(entityNumber);
                    break;
                default:
                    break;
            }
            // The model type check passes when any requested type is among the operation's types;
            // an empty set on either side skips it. For example, requested {"a","b"} and operation
            // types ["b"] keep the operation.
            if (isMyDish && !modelTypes.isEmpty() && !opType.getModelTypes().isEmpty()) {
                boolean isMyModelType = false;
                for (String type : modelTypes) {
                    if (opType.getModelTypes().contains(type)) {
                        isMyModelType = true;
                    }
                }
                isMyDish = isMyDish && isMyModelType;
            }
            // Disabled types are never returned.
            isMyDish = isMyDish && !opType.isDisable();
            if (isMyDish)
                opTypes.getOpTypes().add(opType);
        }
        return opTypes;
    }

    /**
     * 操作定义使用范围的如下条件过滤：
     * 1、如果配置为“全局范围”，则该操作得有效范围为全局，与操作所指定的应用编码和实体编码无关。
     * 2、如果配置为“应用范围”，则该操作的有效范围为操作所指定的应用，与操作所指定的实体编码
     * 无关，且当前菜单或列表所在的应用编码之一必须与操作定义指定的应用编码一致，才可以使用
     * 该操作。
     * 3、如果配置为“实体范围”，则该操作的有效范围为操作所指定的实体编码所在的单据或主界面，
     * 当前菜单或列表所在的实体编码必须与操作定义指定的实体编码一致，才可以使用该操作。
     * <p>
     * 纯平台环境下，黑名单中的操作被排除。
     *
     * @param modelTypes   支持的模型类型，为空表示全部类型
     * @param appNumbers   操作所属应用编码，为空表示不限
     * @param entityNumber 操作所属实体编码，为空表示不限
     */
    public OperationTypes filter(Set<String> modelTypes, List<String> appNumbers, String entityNumber) {
        OperationTypes opTypes = new OperationTypes();
        // In a pure-platform environment, operation IDs on the platform blacklist are dropped
        // before any other check.
        boolean isPurePlatform = EnvConfigurationUtil.isPurePlatform();
        for (int i = getOpTypes().size() - 1; i >= 0; i--) {
            OperationType opType = getOpTypes().get(i);
            if (isPurePlatform && PurePlatformBlackList.getOperationTypeBlackList().contains(opType.getId())){
                continue;
            }
            boolean isMyDish = true;
            switch (opType.getAppliedRange()) {
                case 1:
                    // 按应用
                    if (!opType.getAppNumbers().isEmpty() && appNumbers!=null && appNumbers.size() != 0){
                        // The loop stops at the first caller app the type lists, so one match
                        // keeps it; if none match, the last pass leaves it rejected. For example,
                        // type apps ["fi"] with caller ["hr","fi"] fails on "hr", then matches
                        // "fi" and breaks.
                        for (String appNumber : appNumbers) {
                            isMyDish = true;
                            isMyDish = isMyDish && opType.getAppNumbers().contains(appNumber);
                            if (isMyDish) {
                                break;
                            }
                        }
                    }
                    break;
                case 3:
                    // 按实体
                    if (!opType.getEntityNumbers().isEmpty() && StringUtils.isNotBlank(entityNumber))
                        isMyDish = isMyDish && opType.getEntityNumbers().contains(entityNumber);
                    break;
                default:
                    break;
            }
            // Same model type and disabled checks as the single-app filter; the result is again in
            // reverse source order.
            if (isMyDish && !modelTypes.isEmpty() && !opType.getModelTypes().isEmpty()) {
                boolean isMyModelType = false;
                for (String type : modelTypes) {
                    if (opType.getModelTypes().contains(type)) {
                        isMyModelType = true;
                    }
                }
                isMyDish = isMyDish && isMyModelType;
            }
            isMyDish = isMyDish && !opType.isDisable();
            if (isMyDish)
                opTypes.getOpTypes().add(opType);
        }
        return opTypes;
    }
}
