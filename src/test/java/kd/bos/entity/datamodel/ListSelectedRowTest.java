/*
 * Checks ListSelectedRow. Int keys are held as Long and flagged, and keyString joins the entry and
 * row keys. JSON round-trips through short property names to an equal row, and clearNonPKFields
 * keeps only the key fields.
 */
package kd.bos.entity.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;

class ListSelectedRowTest {

    @Test
    void keysAndJson() {
        ListSelectedRow row = new ListSelectedRow();
        // The int 42 is read back as 42L, which is why isPkLongType is true.
        row.setPrimaryKeyValue(42);
        row.setEntryEntityKey("entryentity");
        row.setEntryPrimaryKeyValue(7);
        row.setBillNo("B001");
        row.setRowKey(3);
        assertEquals(42L, row.getPrimaryKeyValue());
        assertTrue(row.isPkLongType() && row.isEntryPkLongType());
        // The entry key follows the primary key after an underscore: 42 and 7 give "42_7".
        assertEquals("42_7", row.keyString());

        String json = SerializationUtils.toJsonString(row);
        // Properties serialize under short names; the long-type flags and org are left out of the
        // JSON.
        assertTrue(json.contains("\"pkv\":42") && json.contains("\"epkv\":7") && json.contains("\"bn\":\"B001\"") && json.contains("\"rk\":3"));
        assertFalse(json.contains("\"org\"") || json.contains("PkLongType"));
        ListSelectedRow back = SerializationUtils.fromJsonString(json, ListSelectedRow.class);
        // The deserialized row must equal the original in both equals and hashCode.
        assertEquals(row, back);
        assertEquals(row.hashCode(), back.hashCode());
        assertEquals("B001", back.getBillNo());

        // The returned row drops the bill number but keeps the entry key and its long-type flag.
        ListSelectedRow keys = row.clearNonPKFields();
        assertEquals(null, keys.getBillNo());
        assertTrue(keys.isEntryPkLongType());
        assertEquals(7L, keys.getEntryPrimaryKeyValue());
    }
}
