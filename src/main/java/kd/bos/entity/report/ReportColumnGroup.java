/*
 * A column group node in the report column tree. Its children can be plain columns or further
 * groups. createColumn builds this group's settings map and recurses through each child's
 * createColumn, so one call on the root produces the whole nested header description.
 */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.IColumnGroup;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ReportColumnGroup extends AbstractReportColumn implements IColumnGroup<AbstractReportColumn>, Serializable
{
    private static final long serialVersionUID = -8321501886128808566L;
    private List<AbstractReportColumn> children = new ArrayList<AbstractReportColumn>();
    private String fieldKey;
    private String textAlign = "default";// 用于标准报表定义分组的样式

    // 列组 是否可折叠 和 默认是否折叠
    public static final String GroupCollapsible = "groupcollapsible";
    public static final String GroupDefaultCollapse = "groupdefaultcollapse";

    private boolean groupCollapsible;// 是否可折叠
    private boolean groupDefaultCollapse;// 默认是否折叠

    @SimplePropertyAttribute
    @DefaultValueAttribute("default")
    public String getTextAlign()
    {
        return textAlign;
    }

    public void setTextAlign(String textAlign)
    {
        this.textAlign = textAlign;
    }

    @SimplePropertyAttribute
    public String getFieldKey()
    {
        return fieldKey;
    }

    public void setFieldKey(String key)
    {
        this.fieldKey = key;
    }

    private boolean merge;

    @SimplePropertyAttribute(name = "Merge")
    public boolean isMerge()
    {
        return merge;
    }

    public void setMerge(boolean isMerge)
    {
        this.merge = isMerge;
    }

	private boolean headerMerge; 
	@SimplePropertyAttribute(name = "headerMerge")
	public boolean isHeaderMerge() {
		return headerMerge;
	}
	
	public void setHeaderMerge(boolean headerMerge) {
		this.headerMerge = headerMerge;
	}

    @Override
    @CollectionPropertyAttribute(collectionItemPropertyType = AbstractReportColumn.class)
    public List<AbstractReportColumn> getChildren()
    {
        return children;
    }

    // region--列组 是否可折叠 和 默认是否折叠
    @SimplePropertyAttribute(name = "GroupCollapsible")
    public boolean isGroupCollapsible()
    {
        return groupCollapsible;
    }

    public void setGroupCollapsible(boolean groupCollapsible)
    {
        this.groupCollapsible = groupCollapsible;
    }

    @SimplePropertyAttribute(name = "GroupDefaultCollapse")
    public boolean isGroupDefaultCollapse()
    {
        return groupDefaultCollapse;
    }

    public void setGroupDefaultCollapse(boolean groupDefaultCollapse)
    {
        this.groupDefaultCollapse = groupDefaultCollapse;
    }
    // endregion

    @Override
    public Map<String, Object> createColumn()
    {
        Map<String, Object> ctl = super.createColumn();
        ctl.put(ReportColumnGroup.GroupCollapsible, isGroupCollapsible());
        ctl.put(ReportColumnGroup.GroupDefaultCollapse, isGroupDefaultCollapse());
        if (this.isMerge())
        {
            // A merged group lists its columns under "items" rather than "children"; only one of
            // the two keys is ever set.
            ctl.put("items", createColumns());
        }
        else
        {
            ctl.put("children", createColumns());
        }
        
        // The "headerMerge" key is written only when the flag is true; otherwise it is absent
        // rather than false.
        if(isHeaderMerge()) {
            ctl.put("headerMerge", true);
        }
        
        // 用于标准报表定义分组的样式
        ctl.put("text-align", getTextAlign());
        if (this.fieldKey != null)
        {
            // Dots become underscores, so "org.name" gives dataIndex "org_name". A null field key
            // adds no dataIndex at all.
            ctl.put("dataIndex", this.fieldKey.replace(".", "_"));
        }

        // 分组行没有任何右键菜单，默认没有排序、筛选
        ctl.put("sort", false);
        ctl.put("filter", false);
        return ctl;
    }

    private List<Object> createColumns()
    {
        // Keeps the child order. A child that is itself a group recurses through its own
        // createColumn, so nesting depth is limited only by the tree. The capacity of 20 is only a
        // starting size.
        List<Object> cols = new ArrayList<Object>(20);
        for (AbstractReportColumn item : this.getChildren())
        {
            cols.add(item.createColumn());
        }
        return cols;
    }

}
