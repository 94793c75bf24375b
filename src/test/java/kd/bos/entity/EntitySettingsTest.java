/*
 * Checks several small settings classes: lock and visibility per status, cache key parts, and the
 * qing field type mapping. It also checks where import cancel messages land on the sheet and how
 * gray app groups pick table names. Gray settings come from system properties, and the account
 * comes from the request context.
 */
package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.ParentChildDimension;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.exception.KDException;

class EntitySettingsTest {

    @Test
    void layoutLockAndVisibilityByStatus() {
        LayoutControlInfo info = new LayoutControlInfo();
        info.setLockInStr("new,audit");
        // Both status lists give the same 33. Spaces after commas are accepted, and adding "init"
        // changes nothing, as isLock("init") below confirms.
        assertEquals(33, info.getLock());
        info.setLockInStr("new, audit,init");
        assertEquals(33, info.getLock());
        assertTrue(info.isLock("audit"));
        assertFalse(info.isLock("edit"));
        assertFalse(info.isLock("init"));
        info.setVisible(5);
        // Under visibility 5, "view" is visible and "edit" is hidden. A status the code does not
        // know counts as visible.
        assertTrue(info.isVisible("view"));
        assertFalse(info.isVisible("edit"));
        assertTrue(info.isVisible("unknown"));
        assertTrue(LayoutControlInfo.isBillTypeLayout());
    }

    @Test
    void cacheKeysCarryClusterAndAccount() {
        RequestContext.getOrCreate().setAccountId("acct1");
        // The account id comes back prefixed with "cluster.".
        assertEquals("cluster.acct1", CacheKeyUtil.getAcctId());
        assertEquals(36000, CacheKeyUtil.getPageCacheKeyTimeout());
    }

    @Test
    void qingFieldTypes() {
        assertEquals(QingFieldType.Number, QingFieldType.valueOfSqlType(Types.DECIMAL));
        assertEquals(QingFieldType.Int, QingFieldType.valueOfSqlType(Types.BIGINT));
        // FLOAT does not map to Number; it falls through to String.
        assertEquals(QingFieldType.String, QingFieldType.valueOfSqlType(Types.FLOAT));
        assertEquals(QingFieldType.Int, QingFieldType.valueOfNumber(3));
        // Only known number codes map, so 9 throws.
        assertThrows(RuntimeException.class, () -> QingFieldType.valueOfNumber(9));
        Field id = new Field();
        Field parentId = new Field();
        ParentChildDimension dimension = new ParentChildDimension(" dept ", id, parentId);
        // The alias is trimmed, and the same trimmed alias becomes the parent id field's group. A
        // blank alias throws.
        assertEquals("dept", dimension.getAlias());
        assertEquals("dept", parentId.getGroup());
        assertThrows(IllegalArgumentException.class, () -> new ParentChildDimension("  ", id, parentId));
    }

    @Test
    void importCancelMessagesGoToSheetRows() {
        List<Map<String, Object>> rows = Arrays.asList(Map.of("rowNum", 5), Map.of("rowNum", 9));
        InitImportDataEventArgs args = new InitImportDataEventArgs(this, rows, null, null);
        // The source rows carry rowNum 5 and 9, and these two calls show the sheet row indexes
        // computed for the first row.
        assertEquals(8, args.getExcelRowIndex(0, 2, 1));
        assertEquals(5, args.getExcelRowIndex(0, 0, -1));
        args.addCancelMessage(1, 1, 0, "bad qty");
        args.addCancelMessage(1, 1, 0, "bad price");
        // The two messages for source row 1 are kept in order. They are found both under key 9
        // with row 10 and under source index 1 with row 10.
        assertEquals(Arrays.asList("bad qty", "bad price"), args.getCancelMessage(9).get(10));
        assertEquals(Arrays.asList("bad qty", "bad price"), args.getCancelMessageWithSourceDataIndex().get(1).get(10));
        args.setCancelMessages(0, 0, -1, new ArrayList<>(Arrays.asList("no bill")));
        args.addCancelMessage(0, 0, -1, "no date");
        // setCancelMessages replaces the list, and a later add appends to it.
        assertEquals(Arrays.asList("no bill", "no date"), args.getCancelMessage(5).get(5));
        assertEquals(Arrays.asList("no bill", "no date"), args.getCancelMessageWithSourceDataIndex().get(0).get(5));
        // Only two source rows exist, so index 2 throws.
        assertThrows(KDException.class, () -> args.getExcelRowIndex(2, 0, 0));
    }

    @Test
    void grayAppGroups() {
        assertEquals("t_bas_user_g1", AppGroupUtils.getAppGroupTableName("g1", "t_bas_user"));
        // The "defaultGroup" group keeps the plain table name, while group "g1" appends "_g1".
        assertEquals("t_bas_user", AppGroupUtils.getAppGroupTableName("defaultGroup", "t_bas_user"));
        assertEquals("t_bas_user", AppGroupUtils.getCurrentAppGroupTableName("t_bas_user"));
        assertFalse(AppGroupUtils.isGrayGroup());
        RequestContext.getOrCreate().setAccountId("acct1");
        // Apps and users are made gray through system properties. The finally block removes them
        // so other tests see no gray setup.
        System.setProperty("gray.app.gl", "g1");
        System.setProperty("gray.user.acct1.7", "gl=g1,ap=g2");
        try {
            assertTrue(AppGroupUtils.isGrayApp(7L, "gl"));
            assertFalse(AppGroupUtils.isGrayApp(8L, "gl"));
            // User 7's groups come back in the order the property lists them.
            assertEquals(Arrays.asList("g1", "g2"), AppGroupUtils.getAppGroups(7L));
        } finally {
            System.clearProperty("gray.app.gl");
            System.clearProperty("gray.user.acct1.7");
        }
    }
}
