/*
 * Base class for list column descriptors: each subclass implements getValue to pull one cell value
 * out of a DynamicObject row. The class holds per-column settings that callers assign before
 * reading values: the key, main org key, format type, list user option, user format object, a
 * format-parameter map and a package service result map. By default, desensitizing returns the
 * value unchanged and the column service name is null. Setters store exactly what they receive, so
 * any map passed in is shared with the caller.
 */
package kd.bos.entity.list.column;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.option.ListUserOption;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractColumnDesc implements Serializable {

    private String key;
    private String mainOrgKey;
    /**
     * Starts at 0; subclasses in this package treat 2 as export mode and map it to the "EXPORT"
     * operate type, and every other value to "LIST".
     */
    protected int formaType = 0;
    protected ListUserOption listUserOption;
    private FormatObject userFormatObject;
    /**
     * Starts as an empty map, so getFormatParams is never null unless setFormatParams is given
     * null; AmountColumnDesc reads "columntype" and "noDisplayScaleZeroWithReport" from it.
     */
    private Map<String, Object> formatParams = new HashMap<>();
    // 记录结果
    private Map<String, String> packageServiceResultMap;

    public AbstractColumnDesc(String key) {
        // Only the constructor lowercases the key, so "BillNo" becomes "billno". A blank key
        // leaves it null, and setKey stores its argument as given.
        if (StringUtils.isNotBlank(key)) {
            this.key = key.toLowerCase();
        }
    }

    public abstract Object getValue(DynamicObject dr);

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMainOrgKey() {
        return mainOrgKey;
    }

    public void setMainOrgKey(String mainOrgKey) {
        this.mainOrgKey = mainOrgKey;
    }

    /**
     * Returns the same key as getKey.
     */
    public String getFieldKey() {
        return this.key;
    }

    public int getFormaType() {
        return formaType;
    }

    public void setFormaType(int formaType) {
        this.formaType = formaType;
    }

    @SdkInternal
    public ListUserOption getListUserOption() {
        return listUserOption;
    }

    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    public FormatObject getUserFormatObject() {
        return userFormatObject;
    }

    public void setUserFormat(FormatObject userFormatObject) {
        this.userFormatObject = userFormatObject;
    }

    public Map<String, Object> getFormatParams() {
        return this.formatParams;
    }

    @ScriptDeprecated
    public void setFormatParams(Map<String, Object> formatParams) {
        this.formatParams = formatParams;
    }

    /**
     * 默认实现，直接返回原值
     */
    public Object getDesensitizeValue(String localeid, DynamicObject dynamicObject, Object value) {
        return value;
    }

    /**
     * 子类重写
     */
    public String getColumnServiceName() {
        return null;
    }

    /**
     * 自定义服务插件返回结果集合
     *
     * @return 结果集合
     */
    @ScriptDeprecated
    protected Map<String, String> getPackageServiceResultMap() {
        // Returns the stored map itself, which is null until setPackageServiceResultMap is called.
        return packageServiceResultMap;
    }

    @ScriptDeprecated
    public void setPackageServiceResultMap(Map<String, String> packageServiceResultMap) {
        this.packageServiceResultMap = packageServiceResultMap;
    }
}
