/*
 * Describes a join between the current entity and a related entity through a join type string and
 * an ordered list of condition rows that form the join condition. The list is published as a
 * collection property of QSConditionRow items, and rows are appended through addCondition.
 */
package kd.bos.entity.mulentities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.sdk.annotation.ScriptDeprecated;

@ScriptDeprecated
public class QuerySourceJoinRelation implements Serializable {

    private static final long serialVersionUID = -5947660286131349775L;

    /**
     * id
     */
    private String id;

    /**
     * 当前实体
     */
    private String entityNumber;

    /**
     * 关联实体
     */
    private String relEntityNumber;

    /**
     * 连接类型
     */
    private String joinType;

    /**
     * 条件
     */
    private List<QSConditionRow> condition = new ArrayList<>();

    /**
     * Generates and caches a global long id when the id is blank.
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
    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    @SimplePropertyAttribute
    public String getRelEntityNumber() {
        return relEntityNumber;
    }

    public void setRelEntityNumber(String relEntityNumber) {
        this.relEntityNumber = relEntityNumber;
    }

    @SimplePropertyAttribute
    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    /**
     * Returns the live list, so changes made through it affect this relation. The list starts
     * empty rather than null.
     */
    @CollectionPropertyAttribute(collectionItemPropertyType = QSConditionRow.class)
    public List<QSConditionRow> getCondition() {
        return condition;
    }

    /**
     * Appends rows in call order without checking for null or duplicate rows.
     */
    public void addCondition(QSConditionRow row) {
        condition.add(row);
    }
}
