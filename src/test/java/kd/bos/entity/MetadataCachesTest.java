/*
 * Checks the metadata caches against rows written once into the metadata tables for account
 * "dacct". It covers entity types by number and id, version rechecks, lookups through the
 * provider, referenced types, clouds and runtime version checks. The tests share these rows and
 * the caches, and one of them updates the stored versions.
 */
package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

class MetadataCachesTest {

    @BeforeAll
    static void data() throws Exception {
        RequestContext.getOrCreate().setAccountId("dacct");
        // Each row holds the entity number, its id, version "1" and the XML read from the
        // resource. Later tests append to that version.
        execute("insert into T_META_ENTITYRUNTIME values (?, ?, ?, ?, ?)", "d_material", "D_MATERIAL_ID", "d_isv", "1", text("dmaterial.xml"));
        execute("insert into T_META_ENTITYRUNTIME values (?, ?, ?, ?, ?)", "d_bill", "D_BILL_ID", null, "1", text("dbill.xml"));
        // These rows hold the operation list, app number and app record that the provider lookups
        // and the BOS app check read back.
        execute("insert into T_META_RUNTIMEDATA values (?, ?, ?, ?)", "d_bill", 13, null, "[{\"key\":\"save\",\"name\":\"Save\"}]");
        execute("insert into T_META_RUNTIMEDATA values (?, ?, ?, ?)", "d_bill", 33, null, "d_app");
        execute("insert into T_META_RUNTIMEDATA values (?, ?, ?, ?)", "D_APP", 23, null,
                "{\"id\":\"D_APP\",\"number\":\"d_app\",\"cloudId\":\"83bfebc8000008ac\"}");
    }

    static void execute(String sql, Object... params) throws Exception {
        try (Connection con = DB.connect(); PreparedStatement st = con.prepareStatement(sql)) {
            // JDBC parameters are numbered from 1, hence i + 1.
            for (int i = 0; i < params.length; i++) {
                st.setObject(i + 1, params[i]);
            }
            st.execute();
        }
    }

    private static String text(String name) throws Exception {
        try (InputStream in = MetadataCachesTest.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void entityTypeByNumberIsCachedWithItsReferencesFilled() {
        MainEntityType bill = EntityMetadataCache.getDataEntityType("d_bill");
        assertInstanceOf(BillEntityType.class, bill);
        // The cached type is unmodifiable, and its material field's type is cut to id, number and
        // name.
        assertTrue(bill.isUnmodifiable());
        assertEquals(List.of("id", "number", "name"),
                EntityTypeTest.names(((BasedataProp) bill.findProperty("material")).getComplexType()));
        // Lookups by number and by id return the same cached instance, while the no-cache lookup
        // builds a new one.
        assertSame(bill, EntityMetadataCache.getDataEntityType("d_bill"));
        assertSame(bill, EntityMetadataCache.getDataEntityTypeById("D_BILL_ID"));
        assertNotSame(bill, EntityMetadataCache.getDataEntityTypeNoCache("d_bill"));

        // Removing the local entry makes the next lookup build a new instance.
        EntityMetadataCache.removeDataEntityTypeLocalCache("d_bill");
        assertNotSame(bill, EntityMetadataCache.getDataEntityType("d_bill"));
    }

    @Test
    void versionIsRecheckedAfterFifteenMinutes() throws Exception {
        MainEntityType bill = EntityMetadataCache.getDataEntityType("d_bill");
        // Appending "x" changes the stored version, but the cached type is still returned because
        // its last check is recent.
        execute("update T_META_ENTITYRUNTIME set FVERSION = FVERSION || 'x' where FNUMBER = 'd_bill'");
        assertSame(bill, EntityMetadataCache.getDataEntityType("d_bill"));

        // A new request: the version kept for this thread is gone, and the last check is old.
        ThreadCache.remove("EntityMetadata.ver.d_bill");
        // Sixteen minutes back puts the last check past the fifteen-minute window, so the next
        // lookup compares versions and reloads.
        bill.setCheckVersionTimeMillis(System.currentTimeMillis() - 16 * 60 * 1000);
        MainEntityType reloaded = EntityMetadataCache.getDataEntityType("d_bill");
        assertNotSame(bill, reloaded);
        // The reloaded type carries "1x" and is then itself cached.
        assertEquals(bill.getVersion() + "x", reloaded.getVersion());
        assertSame(reloaded, EntityMetadataCache.getDataEntityType("d_bill"));

        // A referenced entity that changed makes the type reload as well.
        execute("update T_META_ENTITYRUNTIME set FVERSION = FVERSION || 'x' where FNUMBER = 'd_material'");
        // Only d_material changed, yet d_bill reloads once its own check time is old.
        reloaded.setCheckVersionTimeMillis(System.currentTimeMillis() - 16 * 60 * 1000);
        assertNotSame(reloaded, EntityMetadataCache.getDataEntityType("d_bill"));
    }

    @Test
    void unknownEntityIsNotFound() {
        KDException e = assertThrows(KDException.class, () -> EntityMetadataCache.getDataEntityType("d_nosuch"));
        // A missing entity throws KDException with metaNotFound, whether looked up by number or by
        // id.
        assertSame(BosErrorCode.metaNotFound, e.getErrorCode());
        e = assertThrows(KDException.class, () -> EntityMetadataCache.getDataEntityTypeById("D_NOSUCH_ID"));
        assertSame(BosErrorCode.metaNotFound, e.getErrorCode());
    }

    @Test
    void otherLookupsGoThroughTheProvider() {
        // The operation key matches in any case, so "SAVE" finds "save".
        assertEquals("Save", EntityMetadataCache.getDataEntityOperate("d_bill", "SAVE").get("name"));
        assertNull(EntityMetadataCache.getDataEntityOperate("d_bill", "nosuchop"));
        assertEquals(1, EntityMetadataCache.getDataEntityOperations(List.of("d_bill")).get("d_bill").size());
        // An unknown entity gives an empty string in its slot, so the result keeps the input's
        // length and order.
        assertArrayEquals(new String[] {"d_app", ""}, EntityMetadataCache.getBizAppNumbers(new String[] {"d_bill", "d_nosuch"}));
        assertEquals("d_app", EntityMetadataCache.getAppNumberById("D_APP"));
        // For this data, the link set exists, the permission control type is an empty object, and
        // the entry has no table define.
        assertNotNull(EntityMetadataCache.getLinkSet("d_bill"));
        assertTrue(EntityMetadataCache.getPermissionControlType("d_bill").isEmptyObject());
        assertNull(EntityMetadataCache.loadTableDefine("d_bill", "entryentity"));
    }

    @Test
    void referencedTypesAreFilledAndCut() {
        // With true, the referenced material type is filled in, cut to id, number and name, and
        // cached.
        RefEntityType bill = RefEntityTypeCache.getRefEntityType("d_bill", true);
        assertEquals(List.of("id", "number", "name"),
                EntityTypeTest.names(((BasedataProp) bill.findProperty("material")).getComplexType()));
        assertSame(bill, RefEntityTypeCache.getRefEntityType("d_bill", true));

        RefPropType ref = new RefPropType();
        ref.setId("d_material");
        // Asking for "model" adds it after id, number and name.
        ref.setProps("model");
        assertEquals(List.of("id", "number", "name", "model"),
                EntityTypeTest.names(RefEntityTypeCache.getRefTypes(List.of(ref)).get("d_material")));
    }

    @Test
    void cloudsAreCachedUntilRemoved() throws Exception {
        execute("insert into T_META_CLOUD values (?, ?)", "D_CLOUD1", "{\"id\":\"D_CLOUD1\",\"name\":\"D one\"}");
        assertEquals("D one", CloudMetadataCache.getAllCloudInfo().get("D_CLOUD1").getName());
        execute("insert into T_META_CLOUD values (?, ?)", "D_CLOUD2", "{\"id\":\"D_CLOUD2\"}");
        // The second cloud is not seen until removeCache drops the cached list.
        assertNull(CloudMetadataCache.getAllCloudInfo().get("D_CLOUD2"));
        CloudMetadataCache.removeCache();
        assertNotNull(CloudMetadataCache.getAllCloudInfo().get("D_CLOUD2"));
    }

    @Test
    void runtimeVersionAndPlatformApps() {
        // "1.1.633" and "1.1" count as expired, while the current version plus ".1" does not.
        assertTrue(BOSRuntime.checkBosVersionExpire("1.1.633"));
        assertFalse(BOSRuntime.checkBosVersionExpire(BOSRuntime.getVersion() + ".1"));
        assertTrue(BOSRuntime.checkBosVersionExpire("1.1"));
        // D_APP, stored earlier with a cloud id, counts as a BOS app; an unknown app does not, and
        // D_CLOUD1 is not a BOS cloud.
        assertTrue(BOSRuntime.isBOSApp("D_APP"));
        assertFalse(BOSRuntime.isBOSApp("D_NOAPP"));
        assertFalse(BOSRuntime.isBOSCloud("D_CLOUD1"));
    }
}
