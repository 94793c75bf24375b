/*
 * Gives a wide table a system text field, fixed to one name and column alias and defaulting to a
 * single space, whose stored and filter value is the name of the topmost entity type above it.
 * That name is resolved on first use by walking the parent chain, then cached. Cloning clears the
 * cache so each copy resolves against its own parents.
 */
package kd.bos.entity.widetable;

import java.util.function.Function;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IFilterProperty;
import kd.bos.dataentity.metadata.RowOperateType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDException;

/**
 * System field of a wide table that holds the name of the root entity the row belongs to.
 */
public class WideTableEntityKeyProperty extends TextProp implements IFilterProperty {

    /**
     * Cache of the resolved root name; a blank value (null, or "" after cloning) means it is not
     * yet resolved.
     */
    private transient String relationEntityName = null;

    private static final String NAME = "entityitemname";
    public static final String ALIAS = "fentityitemname";

    public WideTableEntityKeyProperty() {
        this._name = NAME;
        this.setAlias(ALIAS);
        this._hasDefaultValue = true;
        this.setDefValue(" ");
    }

    @Override
    public boolean isSysField() {
        return true;
    }

    /**
     * The clause is prefixed with "and" only when the builder already holds conditions. It binds
     * the root name as a parameter, so it throws KDException when no parent exists.
     */
    public SqlBuilder appendFilterSql(Function<String, String> colAliasGenner, SqlBuilder builder) {
        SqlBuilder filter = new SqlBuilder();
        if (!builder.isEmpty()) {
            filter.append("and");
        }
        filter.append(colAliasGenner.apply(ALIAS) + "=?", getOQLFilterValue());
        builder.appendSqlBuilder(filter);

        return builder;
    }

    public String getOQLFilterExp() {
        return _name + "=?";
    }

    public Object getOQLFilterValue() {
        return getSaveValue();
    }

    public Object getSaveValue(Object dataEntity, OperateOption option, RowOperateType type) {
        return getSaveValue();
    }

    /**
     * If the topmost type is a DynamicLocaleProperty, its parent's name is used instead. A missing
     * type at either step throws rather than caching an empty name.
     */
    private Object getSaveValue() {
        if (StringUtils.isNotBlank(relationEntityName)) {
            return relationEntityName;
        }
        IDataEntityType parent = getRootEntityType();
        if (parent == null) {
            throw new KDException("illegal filter property");
        }
        if (parent instanceof DynamicLocaleProperty) {
            parent = parent.getParent();
        }
        if (parent == null) {
            throw new KDException("illegal filter property");
        }
        relationEntityName = parent.getName();
        return relationEntityName;
    }

    // Walks up the parent chain (at most 20 levels) to the topmost entity type.
    private IDataEntityType getRootEntityType() {
        IDataEntityType parent = getParent();
        int cycle = 0;
        // Returns null when this property has no parent.
        while (parent != null && parent.getParent() != null && cycle < 20) {
            parent = parent.getParent();
            cycle++;
        }
        return parent;
    }

    @Override
    protected void afterClone() {
        super.afterClone();
        // An empty string makes getSaveValue resolve again.
        relationEntityName = "";
    }
}
