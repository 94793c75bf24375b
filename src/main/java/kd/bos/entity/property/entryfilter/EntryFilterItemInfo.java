/*
 * A serializable description of one filter on an entry property: the property, a compare type id,
 * a value, and optionally display sub-properties or a real field to query. EntryQueryParam turns
 * each item into filter rows, and getSearchFieldName derives the single field path the item stands
 * for.
 */
package kd.bos.entity.property.entryfilter;

import java.io.Serializable;

import kd.bos.orm.util.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class EntryFilterItemInfo implements Serializable {

    private static final long serialVersionUID = 5616435619001234593L;

    private String propName;// 分录属性名称

    private String compareType;// 过滤条件对比类型 参考：CompareTypeEnum

    private Object value;// 值

    private String[] displayProps;// 显示属性

    private String realFieldName; // 实际字段名称
    
    private boolean isOrgProp;//属性是否为组织属性,用于OPTIONVALUEFILTER比较类型的转换

    public EntryFilterItemInfo() {
        super();
    }

    /**
     * Display properties and the real field name stay null until they are set; isOrgProp stays
     * false.
     */
    public EntryFilterItemInfo(String propName, Object value, String compareType) {
        super();
        this.propName = propName;
        this.compareType = compareType;
        this.value = value;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }


    public String[] getDisplayProps() {
        return displayProps;
    }

    public void setDisplayProps(String[] displayProps) {
        this.displayProps = displayProps;
    }

    public String getRealFieldName() {
        return realFieldName;
    }

    public void setRealFieldName(String realFieldName) {
        this.realFieldName = realFieldName;
    }

    public boolean isOrgProp() {
		return isOrgProp;
	}

	public void setOrgProp(boolean orgProp) {
		this.isOrgProp = orgProp;
	}

	/**
	 * A non-empty realFieldName wins outright; otherwise the path is propName followed by the
	 * first display property, if there is one. Example: propName "material" with displayProps
	 * {"number", "name"} gives "material.number"; with no display properties it is just
	 * "material".
	 */
	public String getSearchFieldName() {
        StringBuilder propNameBuilder = null;
        if (!StringUtils.isEmpty(getRealFieldName())) {
            propNameBuilder = new StringBuilder(getRealFieldName());
        } else {
            propNameBuilder = new StringBuilder(getPropName());
            String[] displayProps = getDisplayProps();
            if (displayProps != null && displayProps.length >= 1) {
                propNameBuilder.append(".").append(displayProps[0]);
            }
        }
        return propNameBuilder.toString();
    }

}
