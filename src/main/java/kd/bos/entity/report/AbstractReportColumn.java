/*
 * Base of the report column tree: plain columns (ReportColumn and its kinds) and column groups.
 * Each node has a caption, which createColumn puts into the client settings map that the kinds
 * then fill, and the user's format, with which the columns format their cells.
 */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.IBaseColumn;
import kd.bos.entity.format.FormatObject;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractReportColumn implements IBaseColumn, Serializable {

    private static final long serialVersionUID = 1L;

    private LocaleString caption;
    private transient FormatObject userFormat;

    @SimplePropertyAttribute
    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public FormatObject getUserFormat() {
        return userFormat;
    }

    public void setUserFormat(FormatObject userFormat) {
        this.userFormat = userFormat;
    }

    public Map<String, Object> createColumn() {
        Map<String, Object> column = new HashMap<>();
        column.put("caption", caption);
        return column;
    }

    @Override
    public String toString() {
        return String.valueOf(caption);
    }
}
