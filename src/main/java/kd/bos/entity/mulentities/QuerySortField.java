/*
 * Describes one sort column of a query by alias, display name and sort direction, keyed by a
 * lazily generated id. The two constants name the direction values.
 */
package kd.bos.entity.mulentities;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.sdk.annotation.ScriptDeprecated;

@ScriptDeprecated
public class QuerySortField implements Serializable {

    private static final long serialVersionUID = 3271441714454998191L;

    /**
     * id
     */
    private String id;

    /**
     * 别名
     */
    String alias;

    /**
     * 字段名称
     */
    String displayName;

    /**
     * 排序方式
     */
    String sortType;

    /**
     * 排序:升序
     */
    public final static String SORT_TYPE_ASC = "asc";
    /**
     * 排序:降序
     */
    public final static String SORT_TYPE_DESC = "desc";

    /**
     * A blank id is replaced once by a global long id from DB and then cached.
     */
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        if (StringUtils.isBlank(id)) {
            id = Long.toString(DB.genGlobalLongId());
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @SimplePropertyAttribute
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @SimplePropertyAttribute
    public String getSortType() {
        return sortType;
    }

    /**
     * The value is stored as given; nothing checks it against SORT_TYPE_ASC or SORT_TYPE_DESC.
     */
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
}
