/*
 * Text report column that can be flagged as a password column and can carry an origin type, which
 * createColumn passes to the client editor. The password flag is only stored here and exposed as a
 * metadata property named "Password".
 */
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 文本类型列。可设置为密码类型的列。
 */
@SdkPublic
public class TextReportColumn extends ReportColumn {
    private static final long serialVersionUID = 828522739056013790L;

    /**
     * 电话号码
     */
    public static final String TYPE_TELEPHONE = "telephone";

    /**
     * 是否密码类型的列
     */
    private boolean password;

    private String originType;

    /**
     * 判断当前列是否为密码列
     *
     * @return 是否为密码列
     */
    @SimplePropertyAttribute(name = "Password")
    public boolean isPassword() {
        return password;
    }

    /**
     * 设置当前列是否为密码列
     *
     * @param value
     */
    public void setPassword(boolean value) {
        this.password = value;
    }

    @SimplePropertyAttribute
    public String getOriginType() {
        return originType;
    }

    /**
     * 设置原始类型
     * 
     * @param originType
     */
    public void setOriginType(String originType) {
        this.originType = originType;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> createColumn() {
        // The origin type is added only when the base map is non-empty and the origin type is
        // non-blank. If the base map has no editor, one is created and attached; an existing
        // editor keeps its other entries.
        Map<String, Object> map = super.createColumn();
        if (!CollectionUtils.isEmpty(map) && StringUtils.isNotBlank(getOriginType())) {
            Map<String, Object> editor = (Map<String, Object>)map.get("editor");
            if (editor == null) {
                editor = new HashMap<>();
                map.put("editor", editor);
            }
            editor.put("oriType", getOriginType());
        }
        return map;
    }
}
