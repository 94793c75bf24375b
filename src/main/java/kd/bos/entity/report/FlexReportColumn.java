/*
 * Report column settings for flexible fields: whether multi-value parameters may be split into
 * groups, whether they are split by default, how many entries are shown, and whether base-data
 * properties are expanded. Each setting is a simple metadata property whose default value matches
 * its field initializer, so a new object and one read from metadata without the setting agree.
 */
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FlexReportColumn extends ReportColumn {

    private static final long serialVersionUID = 8006830877922145389L;

    // region--报表多值参数支持分组
    private boolean isNeedSplit = false;

    @SimplePropertyAttribute(name = "NeedSplit")
    @DefaultValueAttribute("false")
    public boolean isNeedSplit() {
        return isNeedSplit;
    }

    public void setNeedSplit(boolean isNeedSplit) {
        this.isNeedSplit = isNeedSplit;
    }
    // endregion

    private String flexMaxShow = "40";//灵活字段默认展示40个

    @SimplePropertyAttribute(name = "FlexMaxShow")
    @DefaultValueAttribute("40")
    public String getFlexMaxShow() {
        return this.flexMaxShow;
    }

    public void setFlexMaxShow(String flexMaxShow) {
        this.flexMaxShow = flexMaxShow;
    }

    private boolean isDefaultSplit = false;// 灵活字段默认是否分组

    @SimplePropertyAttribute(name = "DefaultSplit")
    @DefaultValueAttribute("false")
    public boolean isDefaultSplit() {
        return isDefaultSplit;
    }

    public void setDefaultSplit(boolean isDefaultSplit) {
        this.isDefaultSplit = isDefaultSplit;
    }

    /** 展开基础资料属性 */
    private boolean expandBaseProp = false;

    @SimplePropertyAttribute(name = "ExpandBaseProp")
    @DefaultValueAttribute("false")
    public boolean isExpandBaseProp() {
        return this.expandBaseProp;
    }

    public void setExpandBaseProp(boolean expandBaseProp) {
        this.expandBaseProp = expandBaseProp;
    }
}
