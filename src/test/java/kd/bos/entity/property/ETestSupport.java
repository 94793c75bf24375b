/*
 * Holds the helpers the field tests share. sql runs statements on the test database, type loads an
 * entity type from a dcxml resource beside this class, and register stores such a dcxml as runtime
 * metadata by way of sql. model fakes the form data model that is handed to field setters.
 */
package kd.bos.entity.property;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

/** Shared set-up of the field property tests: SQL on the test database, entity types, a data model. */
final class ETestSupport {
    private ETestSupport() {
    }

    static void sql(String... sqls) {
        // All statements run in order on one connection and statement. The first failure stops the
        // rest and is rethrown unchecked, so @BeforeAll methods need no throws clause.
        try (Connection con = DB.connect(); Statement st = con.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static MainEntityType type(String file) {
        // The file name is resolved relative to this class's package, so the dcxml must sit next
        // to it among the test resources.
        return EntityMetadataCache.getDataEntityType(ETestSupport.class.getResource(file));
    }

    /** Stores an entity's dcxml as runtime metadata, so that it can be found by number. */
    static void register(String number) {
        try {
            String xml = new String(ETestSupport.class.getResourceAsStream(number + ".xml").readAllBytes(), "UTF-8");
            // MERGE keyed on FNUMBER replaces an existing row, so running the set-up twice adds no
            // duplicate. Quotes in the XML are doubled so the text stays inside the SQL string
            // literal.
            sql("MERGE INTO T_META_ENTITYRUNTIME KEY (FNUMBER) VALUES ('" + number + "', '" + number + "', null, '1', '"
                    + xml.replace("'", "''") + "')");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The form model a form hands to its fields: its entity type and data, context variables, and
     * referenced records built from their keys.
     */
    static IDataModel model(MainEntityType type, DynamicObject data, Map<String, Object> variables) {
        return (IDataModel) Proxy.newProxyInstance(IDataModel.class.getClassLoader(), new Class<?>[] { IDataModel.class },
                (proxy, method, args) -> {
                    // Only these methods are answered and any other returns null. For a method
                    // with a primitive return type, the proxy turns that null into a
                    // NullPointerException.
                    switch (method.getName()) {
                    case "getDataEntityType":
                        return type;
                    case "getDataEntity":
                        return data;
                    case "getContextVariable":
                        return variables.get(args[0]);
                    case "getProperty":
                        return type.findProperty((String) args[0]);
                    case "getValue":
                        return data.get((String) args[0]);
                    case "loadReferenceDataBatch":
                        // args[0] is the referenced type and args[1] holds the keys. Each record
                        // carries only its primary key, and a repeated key yields a single map
                        // entry.
                        Map<Object, DynamicObject> records = new HashMap<>();
                        for (Object key : (Object[]) args[1]) {
                            DynamicObject record = (DynamicObject) ((DynamicObjectType) args[0]).createInstance();
                            record.set(((DynamicObjectType) args[0]).getPrimaryKey().getName(), key);
                            records.put(key, record);
                        }
                        return records;
                    default:
                        return null;
                    }
                });
    }
}
