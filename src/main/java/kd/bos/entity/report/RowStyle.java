/*
 * Applies the inherited colour and font settings to a group of grid rows and turns them into a
 * compact style map.
 */
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang3.StringUtils;

@SdkPublic
public class RowStyle extends ColumnStyle {
    private static final long serialVersionUID = -4486833904482518471L;

    /**
     * Null until the first row is added. Row indexes are appended in call order, and duplicates
     * are kept.
     */
    private List<Integer> rows;

    /**
     * Builds a new map on each call with only the settings that are present: "bc" and "fc" when
     * the colours are non-blank, and "fs" only when the font size is not 12. A style with nothing
     * set therefore yields an empty map.
     */
    public Map<String, Object> getStyles() {
        Map<String, Object> st = new HashMap<>(10);
        if (StringUtils.isNotBlank(getBackColor())) {
            st.put("bc", getBackColor());
        }
        if (StringUtils.isNotBlank(getForeColor())) {
            st.put("fc", getForeColor());
        }
        if (getFontSize() != 12) {
            st.put("fs", getFontSize());
        }
        return st;
    }

    public List<Integer> getRows() {
        return rows;
    }

    public void addRow(int row) {
        if (rows == null) {
            rows = new ArrayList<>(10);
        }
        rows.add(row);
    }

    /**
     * A null or empty list is ignored; otherwise its indexes are appended to this style's own
     * list.
     */
    public void addRows(List<Integer> rows) {
        if (rows == null || rows.isEmpty()) {
            return;
        }
        if (this.rows == null) {
            this.rows = new ArrayList<>(rows.size());
        }
        this.rows.addAll(rows);
    }
}
