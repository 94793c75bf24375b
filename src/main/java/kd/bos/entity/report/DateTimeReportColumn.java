/*
 * Specializes ReportColumn for date and datetime fields. It adds editor settings to the column map
 * built by the superclass: an editor type derived from the field property, an optional display
 * mask, and a "today" value for datetime properties.
 */
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.service.KDDateUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DateTimeReportColumn extends ReportColumn {
    private static final long serialVersionUID = -5276991265381518478L;
    private String mask;

    @SimplePropertyAttribute
    public String getMask() {
        return this.mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    @Override
    public Map<String, Object> createColumn() {
        Map<String, Object> map = super.createColumn();
        // Reuses the editor map the superclass may have created, otherwise creates one and
        // attaches it. This way the keys added here merge with any that already exist.
        Map<String, Object> editor = (Map)map.get("editor");
        if (editor == null) {
            editor = new HashMap<>();
            map.put("editor", editor);
        }

        editor.put("type", this.getEditorType());
        if (StringUtils.isNotBlank(this.getMask())) {
            editor.put("mask", this.getMask());
        }

        if (this.getFieldProperty() instanceof DateTimeProp) {
            // "today" is filled with the value of KDDateUtils.now() only for DateTimeProp fields.
            editor.put("today", KDDateUtils.now());
        }

        return map;
    }

    /**
     * Returns "datetime" only when the property is a DateTimeProp and not a DateProp. A null
     * property, or any other type, yields "date". Because DateProp is checked first, an instance
     * of both types gets "date".
     */
    private String getEditorType() {
        if (this.getFieldProperty() == null) {
            return "date";
        } else if (this.getFieldProperty() instanceof DateProp) {
            return "date";
        } else {
            return this.getFieldProperty() instanceof DateTimeProp ? "datetime" : "date";
        }
    }
}
