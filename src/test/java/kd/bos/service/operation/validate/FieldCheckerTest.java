/*
 * Checks how FieldChecker sorts field names of m_vbill into missing fields and the entry they come
 * from. Calls on one checker build on each other: each call adds its missing names to the set, and
 * the over-entry flag turns on once the fields span two entries.
 */
package kd.bos.service.operation.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

class FieldCheckerTest {

    @Test
    void missingFieldsEntriesAndEntityKey() {
        MainEntityType type = EntityMetadataCache.getDataEntityType(getClass().getResource("/kd/bos/entity/validate/m_vbill.xml"));
        FieldChecker checker = new FieldChecker(type);
        // check records missing names without their entry prefix, so zzz and entryentity.zzz give
        // the single entry zzz. qty places the fields in entryentity.
        checker.check(new String[] { "name", "qty", "zzz", "entryentity.zzz" });
        assertEquals(Set.of("zzz"), checker.getNotExistsFields());
        assertFalse(checker.isOverEntry());
        assertEquals("entryentity", checker.getEntityKey());

        // checkField keeps the prefix, so entryentity.zzz is added beside zzz.
        checker.checkField(List.of("entryentity.note", "entryentity.zzz"));
        assertEquals(Set.of("zzz", "entryentity.zzz"), checker.getNotExistsFields());
        assertFalse(checker.isOverEntry());

        // price lies in Costs, so the fields now span two entries, and their captions are joined
        // with the given separator.
        checker.check(List.of("price"));
        assertTrue(checker.isNotExistsFields() && checker.isOverEntry());
        assertEquals(Set.of("Details", "Costs"), Set.of(checker.getOverEntryNames("+").split("\\+")));
    }
}
