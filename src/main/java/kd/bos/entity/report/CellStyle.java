/*
 * Extends a ColumnStyle with a row index and a field key, so that it styles a single cell. Setting
 * the field key also derives the column key through ColumnKeyUtil. setStyles turns the style into
 * a compact map that holds only non-default values.
 */
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.report.util.ColumnKeyUtil;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang3.StringUtils;

@SdkPublic
public class CellStyle extends ColumnStyle {
    private static final long serialVersionUID = -736937053523270579L;
    private int row;
    private String fieldKey;
    private String columnKey;

    public String getFieldKey() {
        return this.fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
        // columnKey is only ever assigned here, so it stays null until a field key has been set.
        this.columnKey = ColumnKeyUtil.getColumnKey(fieldKey);
    }

    /**
     * Despite its name, this method only reads the style and builds a new map. Blank colors are
     * omitted, and a font size of 12 is treated as the default and left out. For example, a back
     * color of "#f00" with size 14 gives {bc=#f00, fs=14}.
     */
    public Map<String, Object> setStyles() {
        Map<String, Object> st = new HashMap<>();
        if (StringUtils.isNotBlank(this.getBackColor())) {
            st.put("bc", this.getBackColor());
        }

        if (StringUtils.isNotBlank(this.getForeColor())) {
            st.put("fc", this.getForeColor());
        }

        if (this.getFontSize() != 12) {
            st.put("fs", this.getFontSize());
        }

        return st;
    }

    public int getRow() {
        return this.row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getColumnKey() {
        return this.columnKey;
    }
}
