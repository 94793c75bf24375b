/*
 * Stand-in for the platform's ORM: queries an entity by its number, selected fields and filters.
 * The entity's metadata (EntityMetadataCache) maps it to its table (the type's alias) and each
 * property path to a column (the property's alias), and the query runs as parameterised SQL on DB.
 * A path walks the type: "entry.field" joins the entry's table, which refers to its parent by a
 * column named like the parent's primary key column; "basedata" or "basedata.id" is the column that
 * holds the reference, "basedata.field" joins the referenced table; a multi-language text is read
 * from the type's "_l" table in the current language. Results carry the selected fields under
 * their names as given.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;

/**
 * Each query splits the comma list of field names and builds one SELECT through a shared Query,
 * which gives every joined path its own alias t1, t2 and so on, in the order the paths are first
 * met. Filters then reuse those joins. The language parameters of the joins come ahead of the
 * filter values, since the JOIN clauses stand before WHERE in the SQL. queryOne keeps only the
 * first row, or null when none is found. queryDataSet hands back a ListDataSet that can be read
 * only once.
 */
public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows as dynamic objects of a type that holds the selected fields (the primary key as key). */
    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
        List<String> fields = fields(selectFields);
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        for (String field : fields) {
            DynamicSimpleProperty property = new DynamicSimpleProperty(field, Object.class, null);
            property.setPrimaryKey(entityType.getPrimaryKey() != null && field.equals(entityType.getPrimaryKey().getName()));
            rowType.addProperty(property);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (Object[] values : select(entityType, fields, filters)) {
            DynamicObject row = new DynamicObject(rowType);
            for (int i = 0; i < values.length; i++) {
                row.set(fields.get(i), values[i]);
            }
            result.add(row);
        }
        return result;
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        List<String> fields = fields(selectFields);
        return new ListDataSet(fields, select(EntityMetadataCache.getDataEntityType(entityName), fields, filters));
    }

    private static List<String> fields(String selectFields) {
        List<String> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            if (!field.trim().isEmpty()) {
                fields.add(field.trim());
            }
        }
        return fields;
    }

    private static List<Object[]> select(MainEntityType entityType, List<String> fields, QFilter[] filters) {
        Query query = new Query(entityType);
        StringBuilder columns = new StringBuilder();
        for (String field : fields) {
            columns.append(columns.length() == 0 ? "" : ", ").append(query.column(field));
        }
        List<Object> params = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                where.append(where.length() == 0 ? " WHERE (" : " AND (").append(filter.toParameterizedSql(query::column, params)).append(')');
            }
        }
        List<Object> all = new ArrayList<>(query.joinParams);
        all.addAll(params);
        String sql = "SELECT " + columns + " FROM " + entityType.getAlias() + " t0" + query.joins + where;
        return DB.query(DBRoute.of(entityType.getDBRouteKey()), sql, all.toArray(), rs -> {
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = rs.getObject(i + 1);
                }
                rows.add(values);
            }
            return rows;
        });
    }

    /** The joins a query needs, made once for each path that leads to another table. */
    private static final class Query {
        private final IDataEntityType root;
        private final StringBuilder joins = new StringBuilder();
        private final List<Object> joinParams = new ArrayList<>();
        private final Map<String, String> tables = new LinkedHashMap<>();

        Query(IDataEntityType root) {
            this.root = root;
        }

        String column(String path) {
            IDataEntityType type = root;
            String table = "t0";
            String walked = "";
            String[] names = path.split("\\.");
            for (int i = 0; i < names.length; i++) {
                IDataEntityProperty property = type.getProperties().get(names[i]);
                if (property == null) {
                    throw new IllegalArgumentException(type.getName() + " has no property " + names[i] + " (" + path + ")");
                }
                boolean last = i == names.length - 1;
                walked += "." + names[i];
                if (property instanceof ICollectionProperty && !last) {
                    IDataEntityType itemType = ((ICollectionProperty) property).getItemType();
                    String parentKey = type.getPrimaryKey().getAlias();
                    table = join(walked, itemType.getAlias(), "%s." + parentKey + " = " + table + "." + parentKey);
                    type = itemType;
                } else if (property instanceof IComplexProperty && !last && !names[i + 1].equals(keyName(property))) {
                    IDataEntityType refType = ((IComplexProperty) property).getComplexType();
                    table = join(walked, refType.getAlias(),
                            "%s." + refType.getPrimaryKey().getAlias() + " = " + table + "." + property.getAlias());
                    type = refType;
                } else if (property instanceof ILocaleProperty) {
                    IDataEntityType localeType = ((DynamicObjectType) type).getLocaleProperty().getItemType();
                    String key = type.getPrimaryKey().getAlias();
                    String localePath = walked.substring(0, walked.lastIndexOf('.')) + "._l";
                    if (!tables.containsKey(localePath)) {
                        joinParams.add(Lang.get().name());
                    }
                    return join(localePath, localeType.getAlias(), "%s." + key + " = " + table + "." + key + " AND %s."
                            + localeType.getProperties().get("localeid").getAlias() + " = ?") + "." + property.getAlias();
                } else {
                    return table + "." + property.getAlias();
                }
            }
            throw new IllegalArgumentException("no column for " + path);
        }

        /** The name of the referenced type's primary key; "id" while the reference type is not filled in. */
        private static String keyName(IDataEntityProperty property) {
            IDataEntityType refType = ((IComplexProperty) property).getComplexType();
            return refType == null || refType.getPrimaryKey() == null ? "id" : refType.getPrimaryKey().getName();
        }

        private String join(String path, String tableName, String on) {
            String table = tables.get(path);
            if (table == null) {
                table = "t" + (tables.size() + 1);
                tables.put(path, table);
                joins.append(" LEFT JOIN ").append(tableName).append(' ').append(table).append(" ON ")
                        .append(on.replace("%s", table));
            }
            return table;
        }
    }

    /** Rows read once, in order; a column is found by its field name. */
    private static final class ListDataSet implements DataSet {
        private final List<String> fields;
        private final Iterator<Object[]> rows;

        ListDataSet(List<String> fields, List<Object[]> rows) {
            this.fields = fields;
            this.rows = rows.iterator();
        }

        @Override
        public boolean hasNext() {
            return rows.hasNext();
        }

        @Override
        public Row next() {
            Object[] values = rows.next();
            return new Row() {
                @Override
                public Object get(int index) {
                    return values[index];
                }

                @Override
                public Object get(String field) {
                    return values[fields.indexOf(field)];
                }

                @Override
                public Long getLong(String field) {
                    Object value = get(field);
                    return value == null ? null : ((Number) value).longValue();
                }
            };
        }

        @Override
        public void close() {
        }
    }
}
