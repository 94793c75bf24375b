/*
 * Carries the inputs for initializing number formats: the fields to format, the data as either a
 * collection or a single object, the starting row, a format object and two mode flags. It is a
 * plain holder: setters store values as given, and nothing checks that the collection and the
 * single object agree.
 */
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.format.FormatObject;

public class NumberFormatInitParam {
    /**
     * 需要获取初始化值的字段列表
     */
    private List<FmtField> fmtFields;
    /**
     * 对应实体对象的初始化字段值列表
     */
    private DynamicObjectCollection dataEntitys;
    /**
     * 单实体的初始化字段值列表
     */
    private DynamicObject dataEntity;

    /**
     * 起始行号
     */
    private int rowStartIndex;
    /**
     * 是否需要使用物料的精度
     */
    private boolean isApplyMaterialPrecision = false;
    /**
     * 对应的数字格式化对象
     */
    private FormatObject formatObject;

    /**
     * 是否为筛选排序模式
     */
    private boolean isFilterAndSortModel = false;

    /**
     * Takes the material-precision switch from FmtInfoUtils once, at construction; the value is
     * stored as a boolean, so later changes to that setting do not reach an existing instance.
     */
    public NumberFormatInitParam() {
        isApplyMaterialPrecision = FmtInfoUtils.applyMaterialPrecision();
    }

    /**
     * Skips the FmtInfoUtils lookup and uses the given value.
     */
    public NumberFormatInitParam(boolean isApplyMaterialPrecision) {
        this.isApplyMaterialPrecision = isApplyMaterialPrecision;
    }

    public List<FmtField> getFmtFields() {
        return fmtFields;
    }

    public void setFmtFields(List<FmtField> fmtFields) {
        this.fmtFields = fmtFields;
    }

    public DynamicObjectCollection getDataEntitys() {
        return dataEntitys;
    }

    public void setDataEntitys(DynamicObjectCollection dataEntitys) {
        this.dataEntitys = dataEntitys;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public int getRowStartIndex() {
        return rowStartIndex;
    }

    /**
     * Has no initializer, so the start row is 0 unless set.
     */
    public void setRowStartIndex(int rowStartIndex) {
        this.rowStartIndex = rowStartIndex;
    }

    public boolean isApplyMaterialPrecision() {
        return isApplyMaterialPrecision;
    }

    public void setApplyMaterialPrecision(boolean applyMaterialPrecision) {
        isApplyMaterialPrecision = applyMaterialPrecision;
    }

    public FormatObject getFormatObject() {
        return formatObject;
    }

    public void setFormatObject(FormatObject formatObject) {
        this.formatObject = formatObject;
    }

    public boolean isFilterAndSortModel() {
        return isFilterAndSortModel;
    }

    /**
     * False by default.
     */
    public void setFilterAndSortModel(boolean filterAndSortModel) {
        isFilterAndSortModel = filterAndSortModel;
    }
}
