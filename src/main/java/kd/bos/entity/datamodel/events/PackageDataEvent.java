/*
 * Carries one formatted cell value, and the row object it belongs to, to listeners while data is
 * packaged for display. Listeners can replace the value, cancel further handling, and adjust
 * per-cell options such as keys, row selectability, combo items and a format map. The caller then
 * reads these back from the same object after the listeners return.
 */
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

/**
 * 变量打包过程中事件。
 */
@SdkPublic
public class PackageDataEvent extends EventObject {

    private static final long serialVersionUID = -3788807794786356456L;

    /**
     * the related data object of property.
     */
    DynamicObject rowData;

    /**
     * the value of the property.
     */
    transient Object formatValue;

    private boolean cancel;

    /**
     * Both key lists start empty rather than null. The getters return the held list, so listeners
     * can add keys directly or swap in a new list.
     */
    private List<String> noLinkKey = new ArrayList<>();
    private List<String> noMergeKey = new ArrayList<>();
    /**
     * Rows are selectable unless a listener sets this to false.
     */
    private boolean canSelectRow = true;
    /**
     * Stays -1 unless the four-argument constructor or the setter supplies an index.
     */
    private int rowIndex = -1;

    /**
     * 动态下拉框选项数据
     */
    private List<Object> comboList = null;

    /**
     * 动态格式化map
     */
    private Map<String, Object> cellFmtMap = null;

    public PackageDataEvent(Object source) {
        super(source);
    }

    public PackageDataEvent(Object source, Object formatValue) {
        super(source);
        this.formatValue = formatValue;
    }

    public PackageDataEvent(Object source, DynamicObject rowData, Object formatValue) {
        super(source);
        this.rowData = rowData;
        this.formatValue = formatValue;
    }

    public PackageDataEvent(Object source, DynamicObject rowData, Object formatValue, int rowIndex) {
        super(source);
        this.rowData = rowData;
        this.formatValue = formatValue;
        this.rowIndex = rowIndex;
    }

    public String getColKey() {
        // A column key exists only when the event source is a column description. For any other
        // source, including one built by the one-argument constructor with an unrelated object,
        // the result is null.
        if (source instanceof AbstractColumnDesc) {
            return ((AbstractColumnDesc)source).getKey();
        }
        return null;
    }

    /**
     * the related data object of property.
     */
    @KSMethod
    public DynamicObject getRowData() {
        return rowData;
    }

    /**
     * set the related data object of property.
     */
    @KSMethod
    public void setRowData(DynamicObject rowData) {
        this.rowData = rowData;
    }

    /**
     * get the value of the property.
     */
    @KSMethod
    public Object getFormatValue() {
        return formatValue;
    }

    /**
     * set the value of the property.
     */
    @KSMethod
    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }

    /**
     * 是否取消后续赋值处理。
     */
    @KSMethod
    public boolean isCancel() {
        return cancel;
    }

    /**
     * 设置是否取消后续赋值处理。
     */
    @KSMethod
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public List<String> getNoLinkKey() {
        return noLinkKey;
    }

    public void setNoLinkKey(List<String> noLinkKey) {
        // Replaces the list reference instead of copying it, so later changes by the caller show
        // through here.
        this.noLinkKey = noLinkKey;
    }

    public List<String> getNoMergeKey() {
        return noMergeKey;
    }

    public void setNoMergeKey(List<String> noMergeKey) {
        this.noMergeKey = noMergeKey;
    }

    public boolean isCanSelectRow() {
        return canSelectRow;
    }

    public void setCanSelectRow(boolean canSelectRow) {
        this.canSelectRow = canSelectRow;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public List<Object> getComboList() {
        return comboList;
    }

    public void setComboList(List<Object> comboList) {
        this.comboList = comboList;
    }

    public Map<String, Object> getCellFmtMap() {
        return cellFmtMap;
    }

    public void setCellFmtMap(Map<String, Object> cellFmtMap) {
        this.cellFmtMap = cellFmtMap;
    }
}
