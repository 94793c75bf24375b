/*
 * Bundles the inputs for building a filter from a FilterCondition against a MainEntityType. The
 * entity type and the condition are fixed at construction. The other options start at defaults and
 * change through setters that return this, so calls can be chained, e.g. new
 * FilterBuilderParameter(t, c).setCheckInput(false).addFlexField("f").
 */
package kd.bos.entity.filter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.MainEntityType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterBuilderParameter {
    private final MainEntityType dataType;
    private final FilterCondition   filterCondition;
    /**
     * Starts as a DefaultFilterValueSetter, so it is null only if a caller passes null to
     * setFilterValueSetter.
     */
    private IFilterValueSetter      filterValueSetter = new DefaultFilterValueSetter();
    private boolean                 isCheckInput      = true;
    /**
     * Null by default, and getFilterFields returns it unchanged, so readers must handle null until
     * setFilterFields is called.
     */
    private List<FilterField>       filterFields      = null;
    private boolean                 isNeedParse       = true;
    /**
     * isNeedParse and isCheckInput start true, but this flag starts false.
     */
    private boolean                 isNeedParseBaseDataIds;
    /**
     * Being a set, it keeps one entry when the same flex field is added twice. getFlexFields
     * returns this same set, so changes made through it show up here.
     */
    private Set<String>             flexFields        = new HashSet<>(16);
    private boolean                 isFlexNeedNumberName;
    
    /**
     * Returns void, unlike the other setters, so it cannot be part of a call chain.
     */
    public void setFlexNeedNumberName(boolean isFlexNeedNumberName) {
        this.isFlexNeedNumberName = isFlexNeedNumberName;
    }

    public boolean isFlexNeedNumberName() {
        return isFlexNeedNumberName;
    }

    public FilterBuilderParameter(MainEntityType dataType, FilterCondition filterCondition) {
        this.dataType = dataType;
        this.filterCondition = filterCondition;
    }

    public FilterBuilderParameter setFilterValueSetter(IFilterValueSetter filterValueSetter) {
        this.filterValueSetter = filterValueSetter;
        return this;
    }

    public FilterBuilderParameter setCheckInput(boolean checkInput) {
        isCheckInput = checkInput;
        return this;
    }

    public FilterBuilderParameter setFilterFields(List<FilterField> filterFields) {
        this.filterFields = filterFields;
        return this;
    }

    public FilterBuilderParameter setNeedParse(boolean needParse) {
        isNeedParse = needParse;
        return this;
    }

    public FilterBuilderParameter setNeedParseBaseDataIds(boolean needParseBaseDataIds) {
        this.isNeedParseBaseDataIds = needParseBaseDataIds;
        return this;
    }

    public FilterBuilderParameter addFlexField(String flexField) {
        this.flexFields.add(flexField);
        return this;
    }

    public MainEntityType getDataType() {
        return dataType;
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public IFilterValueSetter getFilterValueSetter() {
        return filterValueSetter;
    }

    public boolean isCheckInput() {
        return isCheckInput;
    }

    public List<FilterField> getFilterFields() {
        return filterFields;
    }

    public boolean isNeedParse() {
        return isNeedParse;
    }

    public boolean isNeedParseBaseDataIds() {
        return isNeedParseBaseDataIds;
    }

    public Set<String> getFlexFields() {
        return flexFields;
    }
}
