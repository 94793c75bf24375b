/*
 * Describes a drop-down field whose value is stored as a VARCHAR string chosen from a list of
 * ValueMapItem options, and turns stored values back into display text. The option list in
 * comboItems is the source. getValueMapItemByName lazily builds a value-keyed map from that list.
 * getItemByName, getItemByNameAndShowStyle and getBasePropDisplayValue all read through that map.
 * The remaining members are metadata settings exposed through property attributes, plus the filter
 * and list-column descriptors this field contributes.
 */
package kd.bos.entity.property;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ComboPropShowStyle;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ComboColumnDesc;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 下拉属性基类
 * <p/>
 * <pre>{@code
 * <p/>
 * <RawText><![CDATA[
 * var lockObj = getModel().getProperty("电话国家");
 * var itemList = lockObj.getComboItems();
 * for(var i=0;i<itemList.size();i++){
 * var v = getModel().getProperty("电话国家").getComboItems().get(i).getValue();
 * var o = $("<RadioButton/>");
 * o.val(v);
 * o.prop('type','radio');
 * $("#btnContaniner").append(o);
 * }
 * btnContaniner.onclick(function(e){
 * var getChecked = $(e.sender.element).find("input:checked").val();
 * getModel().setValue("电话国家",getChecked || "");
 * });
 * ]]></RawText>
 * <p/>
 * }
 * <pre>
 */
@KSObject
@SdkPublic
public class ComboProp extends FieldProp {

    private static final long serialVersionUID = -7314462680658131362L;

    private int showStyle;

    private boolean editable;

    private boolean comboValueCheck;

    /**
     * Options in declaration order. isExistItem scans this list directly, while lookups by value
     * go through the map built from it.
     */
    private List<ValueMapItem> comboItems;

    /**
     * 选项项显示格式
     */
    private String optionDisplayMode;

    private int maxLength;

    /**
     * 映射一下value到item 优化
     */
    private transient volatile Map<String, ValueMapItem> valueMapItems;

    /**
     * Starts with an empty option list and an empty lookup map. It sets the inherited filter
     * defaults: an enum filter control plus the compare group and default compare type ids for
     * single and multiple selection.
     */
    public ComboProp() {
        this.comboItems = new ArrayList<ValueMapItem>();
        this.valueMapItems = new HashMap<String, ValueMapItem>();
        filterControlType = "enum";
        compareGroupID = "10,11";
        defaultCompareTypeId = "105";
        defaultMultiCompareTypeId = "17";
    }

    @Override
    public int getDbType() {
        return Types.VARCHAR;
    }

    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }

    /**
     * 获得下拉选项显示样式，参见 {@link ComboPropShowStyle}
     *
     * @return 下拉选项显示样式
     */
    @KSMethod
    @SimplePropertyAttribute
    public int getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    @SimplePropertyAttribute(name = "Editable")
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @SimplePropertyAttribute(name = "ComboValueCheck")
    public boolean isComboValueCheck() {
        return comboValueCheck;
    }

    public void setComboValueCheck(boolean comboValueCheck) {
        this.comboValueCheck = comboValueCheck;
    }

    /**
     * 获得下拉选项集合
     *
     * @return 下拉选项集合
     */
    @KSMethod
    @CollectionPropertyAttribute(name = "ComboItems",
            collectionItemPropertyType = ValueMapItem.class)
    public List<ValueMapItem> getComboItems() {
        return this.comboItems;
    }

    /**
     * Replaces the list reference and empties the lookup map, so that
     * getValueMapItemByName refills it from the new list on the next lookup.
     */
    public void setComboItems(List<ValueMapItem> comboItems) {
        this.comboItems = comboItems;
        this.valueMapItems = new HashMap<String, ValueMapItem>();
    }


    @SimplePropertyAttribute(name = "OptionDisplayMode")
    public String getOptionDisplayMode() {
        return this.optionDisplayMode;
    }

    public void setOptionDisplayMode(String optionDisplayMode) {
        this.optionDisplayMode = optionDisplayMode;
    }


    @SimplePropertyAttribute
    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * 判断当前选项集合是否为空
     *
     * @return 是空
     */
    @KSMethod
    public boolean isEmptyItems() {
        // setComboItems(null) makes this call throw a NullPointerException.
        return this.getComboItems().isEmpty();
    }

    /**
     * 判断 name 选项是否存在于当前选项集合
     *
     * @param name 选项名称
     * @return 存在返回 true
     */
    @KSMethod
    public boolean isExistItem(String name) {
        // Linear scan that matches option values, not display names, and ignores case. So both
        // "CN" and "cn" match an option valued "cn". By contrast, the map lookup in
        // getValueMapItemByName is case-sensitive.
        List<ValueMapItem> items = this.getComboItems();
        for (ValueMapItem item : items) {
            if (StringUtils.equalsIgnoreCase(name, item.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据Value获取NameItem
     */
    @SdkInternal
    protected ValueMapItem getValueMapItemByName(String name) {
        // valueMapItems is transient, so it is null after deserialization. Double-checked locking
        // on this instance recreates it once, and the volatile field makes the new map visible to
        // other threads.
        if (valueMapItems == null) {
            synchronized (this) {
                if (valueMapItems == null) {
                    valueMapItems = new HashMap<>(comboItems.size());
                }
            }
        }
        // Fills the map only when it is empty but options exist. Entries go into a local map, and
        // the field is assigned only once that map is complete, so a concurrent reader sees either
        // the empty map or the full one. Duplicate values overwrite earlier entries, so the last
        // option with a given value wins.
        if (valueMapItems.isEmpty() && !comboItems.isEmpty()) {
            synchronized (this) {
                if (valueMapItems.isEmpty() && !comboItems.isEmpty()) {
                    Map<String, ValueMapItem> temp = new HashMap<>(comboItems.size());
                    for (ValueMapItem valueMapItem : comboItems) {
                        temp.put((valueMapItem.getValue()), valueMapItem);
                    }
                    valueMapItems = temp;
                }
            }
        }
        // Exact, case-sensitive key match. Returns null for an unknown value.
        return valueMapItems.get(name);
    }

    /**
     * Get the content of the show style by a specified value of the combo field
     * and the show style.
     *
     * @param name combo value
     * @param showStyleId  {@link kd.bos.entity.ComboPropShowStyle}
     */
    @KSMethod
    public Object getItemByNameAndShowStyle(String name, int showStyleId) {
        // An unknown value gives an empty string. The Img style returns the option's image key,
        // and every other style id returns the option's name as a string.
        ValueMapItem valueMapItem = getValueMapItemByName(name);
        Object retObj = "";

        if (valueMapItem != null) {
            if (showStyleId == ComboPropShowStyle.Img.getValue()) {
                retObj = valueMapItem.getImageKey();
            } else {
                retObj = valueMapItem.getName().toString();
            }
        }

        return retObj;
    }

    /**
     * Get the name (content) of an select item by a specified value of the combo field.
     *
     * @param name combo value
     */
    @KSMethod
    public String getItemByName(String name) {
        // Same lookup without the image branch. Returns an empty string when no option has this
        // value.
        ValueMapItem valueMapItem = getValueMapItemByName(name);
        String retObj = "";

        if (valueMapItem != null) {
            retObj = valueMapItem.getName().toString();
        }

        return retObj;
    }

    @Override
    public AbstractColumnDesc getListColumnDesc(ListField col) {
        ComboColumnDesc cb = new ComboColumnDesc(col.getKey(), this, col.getFieldProp());
        // Takes the show style from the list field, not from this property's showStyle.
        cb.setShowStyle(col.getShowStyle());
        return cb;
    }

    @Override
    public Map<String, Object> createEntityTreeNode(EntityTreeNode parentEntityTreeNode) {
        // Overrides the parent's filter and column layout types with combo-specific ones, and
        // marks the node as multi-valued and not custom.
        Map<String, Object> col = super.createEntityTreeNode(parentEntityTreeNode);

        col.put("CommonFilterApType", "CommonFilterColumnAp");
        col.put("SchemeFilterApType", "SchemeComboFilterColumnAp");
        col.put("MobCommonFilterApType", "MobCommonFilterColumnAp");
        col.put("Type", "ComboListColumnAp");
        col.put("IsMulti", true);
        col.put("Custom", false);

        return col;
    }

    @Override
    public Object getBasePropDisplayValue(Object basedataObj) {
        // The stored value becomes text through String.valueOf, so a null value becomes the text
        // "null". That normally matches no option and yields an empty string.
        return getItemByName(String.valueOf((Object) getValueFast(basedataObj)));
    }

    @Override
    public String getClientType() {
        String clientType = "combo";
        // Only the "flat" option display mode switches the client type to a radio option group.
        // Any other mode keeps "combo".
        if (StringUtils.equals("flat", getOptionDisplayMode())) {
            clientType = "radiooptgroup";
        }
        return clientType;
    }

    public long getEstimatedLen() {
        return 4;
    }
}
