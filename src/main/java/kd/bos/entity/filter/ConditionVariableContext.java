/*
 * Hands one filter row and its owning filter object to a condition-variable replacement routine.
 * Getters expose the row's field name, field type and operator by delegating to the row. The
 * routine writes its output back through setters: a filter string or QFilter, SQL parameters, a
 * description, a script, and whether parameters are used. Code in the same package passes raw
 * input through inputValue and inputNumber.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.inte.api.IInteService;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IUserService;
import kd.sdk.annotation.SdkPublic;

/**
 * 条件变量替换函数上下文对象，供用户脚本访问
 */
@SdkPublic
public class ConditionVariableContext {

    private FilterObject filterObject;

    private FilterRow filterRow;

    private int constantValue;

    /**
     * Starts as true, so output counts as parameterized unless a routine calls setParam(false).
     */
    private boolean isParam = true;

    /**
     * Starts empty, and getParam returns this same live list, so callers can append parameters to
     * it directly. setParam(List) replaces the whole list.
     */
    private List<SqlParameter> param = new ArrayList<>();

    private QFilter qFilter;

    private String filter;

    private String filterDesc;

    private String script;

    private IUserService userService;

    private IInteService inteService;

    private String inputValue;

    private int inputNumber;

    public ConditionVariableContext(FilterObject filterObject, FilterRow filterRow) {
        this.filterObject = filterObject;
        this.filterRow = filterRow;
    }

    String getInputValue() {
        return inputValue;
    }

    void setInputValue(String inputValue) {
        this.inputValue = inputValue;
    }

    int getInputNumber() {
        return inputNumber;
    }

    void setInputNumber(int inputNumber) {
        this.inputNumber = inputNumber;
    }

    public MainEntityType getMainType() {
        return filterObject.getDataType();
    }

    public FilterObject getFilterObject() {
        return filterObject;
    }

    public FilterRow getFilterRow() {
        return filterRow;
    }

    /**
     * Reads through the row's filter field on every call, so it reflects whatever field the row
     * holds now. The same applies to getFieldName and getOperater.
     */
    public int getColType() {
        return filterRow.getFilterField().getFieldType();
    }

    public String getFieldName() {
        return filterRow.getFilterField().getFullFieldName();
    }

    public String getOperater() {
        return filterRow.getCompareType().getOperate();
    }

    public boolean isParam() {
        return isParam;
    }

    public void setParam(boolean isParam) {
        this.isParam = isParam;
    }

    public int getConstantValue() {
        return constantValue;
    }

    public void setConstantValue(int constantValue) {
        this.constantValue = constantValue;
    }

    public IUserService getUserService() {
        return userService;
    }

    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    public void setInteService(IInteService inteService) {
        this.inteService = inteService;
    }

    public IInteService getInteService() {
        return inteService;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getFilterDesc() {
        // When blank, the description is built on first use from the field caption and the compare
        // type's name, joined by one space, and then cached. A non-blank value set through
        // setFilterDesc takes priority.
        if (StringUtils.isBlank(filterDesc)) {
            String fieldCaption = filterRow.getFilterField().getCaption().toString();
            filterDesc = String.format("%s %s", fieldCaption, filterRow.getCompareType().getName().toString());
        }
        return filterDesc;
    }

    public void setFilterDesc(String filterDesc) {
        this.filterDesc = filterDesc;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public List<SqlParameter> getParam() {
        return param;
    }

    public void setParam(List<SqlParameter> param) {
        this.param = param;
    }
}
