/*
 * Carries the settings of one filter column: a permission flag, compare types and their DTO form,
 * client items, a main-organisation flag and the filter field. It has no logic. Getters hand back
 * the stored references, so a caller that edits a returned list changes the shared one.
 */
package kd.bos.entity.filter;

import java.util.List;
import java.util.Map;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 列条件参数
 */
@ScriptDeprecated
@SdkPublic
public class ColumnParam {

    /**
     * 是否是权限字段
     */
    private boolean isPermGroup = false;
    /**
     * 比较类型集合
     */
    private List<CompareType> compareTypes = null;

    /**
     * 客户端参数项
     */
    private List<Map<String, Object>> clientItems = null;

    /**
     * 是否有主组织
     */
    private boolean hasMainOrg;

    private FilterField filterField;

    private List<CompareTypeDto> compareTypeDtos;

    /**
     * Leaves isPermGroup and hasMainOrg false and every reference, including both lists, null
     * until a setter runs.
     */
    public ColumnParam() {
    }

    public ColumnParam(boolean isPermGroup) {
        this.isPermGroup = isPermGroup;
    }

    /**
     * 是否是权限字段
     */
    public boolean isPermGroup() {
        return isPermGroup;
    }

    /**
     * 是否是权限字段
     */
    public void setPermGroup(boolean isPermGroup) {
        this.isPermGroup = isPermGroup;
    }

    /**
     * 比较类型集合
     */
    public List<CompareType> getCompareTypes() {
        return compareTypes;
    }

    /**
     * 比较类型集合
     */
    public void setCompareTypes(List<CompareType> compareTypes) {
        this.compareTypes = compareTypes;
    }

    /**
     * Each client item is a string-keyed map. The list stays null until setClientItems is called.
     */
    public List<Map<String, Object>> getClientItems() {
        return clientItems;
    }

    public void setClientItems(List<Map<String, Object>> clientItems) {
        this.clientItems = clientItems;
    }

    /**
     * 是否有主组织
     */
    public boolean isHasMainOrg() {
        return hasMainOrg;
    }

    /**
     * 是否有主组织
     */
    public void setHasMainOrg(boolean hasMainOrg) {
        this.hasMainOrg = hasMainOrg;
    }

    public FilterField getFilterField() {
        return filterField;
    }

    public void setFilterField(FilterField filterField) {
        this.filterField = filterField;
    }

    public List<CompareTypeDto> getCompareTypeDtos() {
        return compareTypeDtos;
    }

    public void setCompareTypeDtos(List<CompareTypeDto> compareTypeDtos) {
        this.compareTypeDtos = compareTypeDtos;
    }

}
