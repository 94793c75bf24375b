/*
 * Checks that the key property of a wide-table entity limits SQL to rows of its own root entity.
 * The property's OQL filter value is the entity number e_tree. appendFilterSql adds a condition on
 * the fentityitemname column to an existing where clause, and the given function supplies the
 * aliased column name.
 */
package kd.bos.entity.widetable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;

class WideTableEntityKeyPropertyTest {

    @Test
    void rowsAreFilteredByTheRootEntity() throws Exception {
        RequestContext.getOrCreate().setAccountId("e1");
        MainEntityType type = EntityMetadataCache.getDataEntityType(getClass().getResource("/kd/bos/entity/property/e_tree.xml"));
        // The property is looked up by ALIAS without its first character.
        WideTableEntityKeyProperty key = (WideTableEntityKeyProperty) type.findProperty(WideTableEntityKeyProperty.ALIAS.substring(1));
        assertEquals("e_tree", key.getOQLFilterValue());
        try (Connection con = DB.connect(); Statement st = con.createStatement()) {
            st.execute("create table if not exists t_e_wide (fid bigint, fentityitemname varchar)");
            st.execute("insert into t_e_wide values (1, 'e_tree'), (2, 'e_other'), (3, 'e_tree')");
        }
        // fid > 1 leaves rows 2 and 3. The appended root filter then drops row 2, which belongs to
        // e_other, leaving only 3.
        SqlBuilder where = new SqlBuilder().append("w.fid > ?", 1);
        key.appendFilterSql(alias -> "w." + alias, where);
        SqlBuilder sql = new SqlBuilder().append("select w.fid from t_e_wide w where").appendSqlBuilder(where);
        List<Long> ids = DB.query(DBRoute.basedata, sql, rs -> {
            List<Long> list = new ArrayList<>();
            while (rs.next()) {
                list.add(rs.getLong(1));
            }
            return list;
        });
        assertEquals(List.of(3L), ids);
        // A key property not bound to any entity has no filter value and throws KDException.
        assertThrows(KDException.class, () -> new WideTableEntityKeyProperty().getOQLFilterValue());
    }
}
