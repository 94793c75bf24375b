/*
 * Tests OperationTypeCache and OperationTypes. One test seeds an operation row in T_BAS_OPERATION,
 * an enabled and a disabled extension operation in T_DM_OPERATION, and the enabled one's apps.
 * With English as the request language it then expects the full catalogue in order, single
 * lookups, the entity-operation check and the public entity types. A second test builds types by
 * hand to check filter by applied range, model type and the disable flag.
 */
package kd.bos.entity.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.lang.Lang;

class OperationTypeCacheTest {

    private static List<String> ids(OperationTypes types) {
        // Keeps the catalogue order so the tests can compare ids as lists.
        return types.getOpTypes().stream().map(OperationType::getId).collect(Collectors.toList());
    }

    @Test
    void catalogueJoinsXmlDatabaseAndEnabledExtensionOperations() throws SQLException {
        try (Connection con = DB.connect(); Statement st = con.createStatement()) {
            st.execute("insert into T_META_BIZAPP values ('opA1','opfi',null,'1'), ('opA2','ophr',null,'1')");
            st.execute("insert into T_BAS_OPERATION (FID, FKEY, FNAME, FCLASS, FBIZAPP) values (1, 'print', '打印', 'x.Print', 'opA1')");
            st.execute("insert into T_BAS_OPERATION_L values (1, 'zh_CN', '打印'), (1, 'en_US', 'Print')");
            // D1 ('approve') is enabled by its last column '1' and D2 ('off') is disabled by '0'.
            st.execute("insert into T_DM_OPERATION values ('D1', 'approve', 1, 'f1', 'bill', 'isv', null, 'x.Approve', null, '1'),"
                    + " ('D2', 'off', 0, null, null, null, null, 'x.Off', null, '0')");
            st.execute("insert into T_DM_OPERATION_L values ('D1', 'zh_CN', '批准', '批准单据')");
            // D1 is linked to both apps, and the catalogue turns their ids into the numbers
            // "opfi,ophr".
            st.execute("insert into T_DM_OPERATIONAPP values ('D1', 'opA1'), ('D1', 'opA2')");
        }
        RequestContext.getOrCreate().setLang(Lang.en_US);
        OperationTypes all = OperationTypeCache.loadAll();
        // Five types that are not seeded come first, then the database row "print", then the
        // enabled extension "approve"; "off" is left out.
        assertEquals(List.of("save", "delete", "submit", "audit", "refresh", "print", "approve"), ids(all));
        assertEquals("opfi,ophr", all.get("approve").getAppliedAppNumbers());
        assertEquals("Print", OperationTypeCache.LoadSingle("print").getName().getItem("en_US"));
        // A disabled extension operation gives null from the single lookup.
        assertNull(OperationTypeCache.LoadSingle("off"));
        assertTrue(OperationTypeCache.isEntityOperation("save"));
        assertFalse(OperationTypeCache.isEntityOperation("refresh"));
        assertEquals(Set.of("save", "delete", "submit", "audit"), OperationTypeCache.loadPublicEntityOpTypes());
        RequestContext.getOrCreate().setLang(Lang.zh_CN);
    }

    /**
     * Sends numbers to the app list for range 1 and to the entity number for range 3, and leaves
     * both null otherwise.
     */
    private static OperationType type(String id, int range, String numbers, String modelType, boolean disable) {
        OperationType type = new OperationType();
        type.setId(id);
        type.setAppliedRange(range);
        type.setAppliedAppNumbers(range == 1 ? numbers : null);
        type.setAppliedEntityNumber(range == 3 ? numbers : null);
        type.setModelType(modelType);
        type.setDisable(disable);
        return type;
    }

    @Test
    void filtersKeepTypesByRangeModelTypeAndEnabling() {
        OperationTypes types = new OperationTypes();
        types.getOpTypes().addAll(List.of(type("all", 0, null, null, false), type("fi", 1, "fi,hr", null, false),
                type("gl", 1, "gl", null, false), type("bill", 3, "bill1", "bill", false),
                type("base", 0, null, "basedata", false), type("off", 0, null, null, true)));
        // Keeps bill (entity bill1, model type "bill" in the set), fi (app hr) and all, and lists
        // them in reverse insertion order; gl, base and the disabled off are dropped.
        assertEquals(List.of("bill", "fi", "all"), ids(types.filter(Set.of("bill"), "hr", "bill1")));
        // With an empty model-type set, base is kept; gl matches the app list, while bill is
        // dropped because bill2 is not bill1.
        assertEquals(List.of("base", "gl", "all"), ids(types.filter(Set.of(), List.of("ap", "gl"), "bill2")));
    }
}
