/*
 * Report column for time values whose createColumn always installs a time editor, optionally with
 * a display mask.
 */
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 时间类型列。 通过设置 mask 可控制时间格式。
 */
@SdkPublic
public class TimeReportColumn extends ReportColumn {
    private static final long serialVersionUID = 1L;

    private String mask;

    /**
     * 获取显示格式
     *
     * @return 显示格式
     */
    @SimplePropertyAttribute
    public String getMask() {
        return mask;
    }

    /**
     * 设置显示格式
     *
     * @param mask
     *            显示格式
     */
    public void setMask(String mask) {
        this.mask = mask;
    }

    @Override
    public Map<String, Object> createColumn() {
        Map<String, Object> map = super.createColumn();
        // 时间编辑器，设置格式化字符串
        Map<String, Object> editor = new HashMap<>();
        editor.put("type", "time");
        if (StringUtils.isNotBlank(getMask())) {
            editor.put("mask", getMask());
        }
        map.put("editor", editor);
        // Also sets "isuf" to true on the column map, as createRefPropEdior does for date columns.
        map.put("isuf", Boolean.TRUE);
        return map;
    }
}
