/*
 * Specializes ReportColumn for decimal fields. It carries a summary code and a display format
 * string, and extends the superclass column map with the summary under "sum".
 */
package kd.bos.entity.report;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DecimalReportColumn extends ReportColumn {
    private static final long serialVersionUID = -5276991265381518478L;
    /**
     * Defaults to 0, and that value is still written into the column map.
     */
    private int summary = 0;
    private String displayFormatString;

    @SimplePropertyAttribute
    public int getSummary() {
        return this.summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }

    @SimplePropertyAttribute
    public String getDisplayFormatString() {
        return this.displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    @Override
    public Map<String, Object> createColumn() {
        Map<String, Object> map = super.createColumn();
        // "sum" is always written. displayFormatString is not put into the map here.
        map.put("sum", this.getSummary());
        return map;
    }
}
