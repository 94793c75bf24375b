/*
 * Declares the model behind filter schemes. It holds the entity type, form id, sort object and
 * filter context, and it loads, saves, updates, shares and deletes schemes. It turns lists of maps
 * from string keys to value lists into FilterParameter or OrderByParameter objects. Methods that
 * write schemes return a boolean and take a StringBuilder supplied by the caller.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterModelContext;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.OrderByParameter;
import kd.bos.entity.filter.SortObject;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IFilterModel {
    void setFilterModelContext(FilterModelContext context);

    boolean isContainMainOrg();

    boolean isMainOrgNoLimit();

    boolean isContainBillStatus();

    boolean isContainUsedStatus();

    MainEntityType getDataType();

    void setDataType(MainEntityType dataType);

    String getFormId();

    void setFormId(String formId);

    SortObject getSortObject();

    void setSortObject(SortObject sortObject);

    List<FilterScheme> getCurrenctUserSchemeList();

    List<FilterScheme> getSchemeList();

    /**
     * Returns a new empty ArrayList on every call, so a caller may add to it without affecting
     * later calls.
     */
    default List<FilterScheme> getF7SchemeList() {
        return new ArrayList<>();
    }

    FilterScheme getScheme(String schemeId);

    List<FilterScheme> getAllSharedSchemeList();

    List<FilterScheme> getSharedSchemeList();

    /**
     * Like getF7SchemeList, returns a fresh, empty, mutable list on every call.
     */
    default List<FilterScheme> getF7SharedSchemeList() {
        return new ArrayList<>();
    }

    Long getSharedSchemeId(String schemeId);

    void clearScheme();

    List<FilterScheme> getAllSchemeList();

    boolean isExistsScheme(String schemeId);

    void loadInitDefaultScheme();

    FilterScheme load(String schemeId);

    /**
     * The StringBuilder belongs to the caller; the implementation may append text to it.
     */
    boolean saveScheme(FilterScheme scheme, StringBuilder errorMessage);

    boolean updateScheme(String schemeId, boolean isDefault, StringBuilder errorMessage);

    /**
     * Both defaults return false without touching the scheme or the StringBuilder, so F7 and
     * all-scheme updates report false unless overridden.
     */
    default boolean updateF7Scheme(String SchemeId, boolean isDefault, StringBuilder errorMessage) {
        return false;
    }

    default boolean updateAllScheme(String SchemeId, boolean isDefault, StringBuilder errorMessage) {
        return false;
    }

    boolean deleteScheme(String schemeId, StringBuilder errorMessage);

    boolean deleteShareUser(String schemeId, StringBuilder errorMessage);

    FilterParameter getFastFilterParameter(List<Map<String, List<Object>>> fastFilterList);

    FilterParameter getCommonFilterParameter(List<Map<String, List<Object>>> commonFilterList);

    FilterParameter getSchemeFilterParameter(List<Map<String, List<Object>>> schemeFilterList);

    /**
     * The default drops andFilter and delegates to the one-argument overload, so the extra
     * conditions take effect only where an implementation overrides this method.
     */
    default FilterParameter getSchemeFilterParameter(List<Map<String, List<Object>>> schemeFilterList, List<Map<String, List<Object>>> andFilter) {
        return getSchemeFilterParameter(schemeFilterList);
    }

    OrderByParameter getOrderByFilterParameter(List<Map<String, List<Object>>> orderByList);

    FilterObject getFilterObject();

    List<Long> getSelectedMainOrgIds();

    Map<String, Object> getSelectedValues();

    Map<String, List<CompareType>> getFieldCompareTypeMap();

    void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap);

    Map<String, String> getShareSchemeByIdList(List<String> schemeIds, Long userId);

    void insertShareScheme4Fixed(String schemeId, Long userId);

    Map<String, Integer> getShareSchemeMap(long userId, List<String> schemeIds);

    void setDefaultScheme(boolean isDefault, String schemeId);
}
