/*
 * Checks lookups on entity types loaded from XML resources through EntityMetadataCache. It covers
 * finding properties by name, building sub entity types that keep only chosen fields, and the base
 * data and licence rules. names lists a type's property names in order and is reused by
 * MetadataCachesTest.
 */
package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.EntryProp;

class EntityTypeTest {

    static MainEntityType load(String path) {
        // A path starting with "/" is read from the classpath root, and one without it from this
        // class's package.
        return EntityMetadataCache.getDataEntityType(EntityTypeTest.class.getResource(path));
    }

    static List<String> names(IDataEntityType type) {
        List<String> names = new ArrayList<>();
        type.getProperties().forEach(p -> names.add(p.getName()));
        return names;
    }

    @Test
    void propertiesAreFoundInAnyCaseAndInsideEntries() {
        MainEntityType bill = load("/entity/bill.xml");
        assertSame(bill.getProperty("billno"), bill.findProperty("BillNo"));
        assertEquals("qty", bill.findProperty("QTY").getName());
        assertSame(bill.getPrimaryKey(), bill.findProperty("demo_bill.id"));
        // A name qualified with the entity name finds the primary key, but a bare "id" finds
        // nothing.
        assertNull(bill.findProperty("id"));
        assertEquals(List.of("billno"), new ArrayList<>(bill.getFields().keySet()));
        // getFields holds only the header field, while getAllFields also holds the entry's qty.
        assertEquals(List.of("billno", "qty"), new ArrayList<>(bill.getAllFields().keySet()));
        assertEquals(List.of("demo_bill", "entryentity"), new ArrayList<>(bill.getAllEntities().keySet()));
    }

    @Test
    void subEntityTypeKeepsTheChosenPropertiesAndNamesThem() {
        MainEntityType bill = load("/entity/bill.xml");
        EntityType sub = bill.getSubEntityType(List.of("entryentity.qty", "billno", "nosuch"));
        assertEquals("demo_bill", sub.getName());
        // "nosuch" is dropped, and the extend name lists the kept fields in sorted order. The id
        // stays in both the header and the entry.
        assertEquals("demo_bill[billno,entryentity.qty]", sub.getExtendName());
        assertEquals(List.of("id", "billno", "entryentity"), names(sub));
        assertEquals(List.of("id", "qty"), names(((EntryProp) sub.getProperty("entryentity")).getItemType()));
        // The same fields in another order return the very same sub type instance.
        assertSame(sub, bill.getSubEntityType(List.of("billno", "nosuch", "entryentity.qty")));

        EntityType head = bill.getSubEntityType(List.of("billno"));
        assertEquals(List.of("id", "billno"), names(head));
        // Building sub types leaves the full bill's header and entry untouched.
        assertEquals(List.of("id", "billno", "entryentity"), names(bill));
        assertEquals(List.of("id", "qty"), names(((EntryProp) bill.getProperty("entryentity")).getItemType()));
    }

    @Test
    void basedataSubTypeKeepsNumberAndName() {
        BasedataEntityType material = (BasedataEntityType) load("dmaterial.xml");
        EntityType sub = material.getSubEntityType(List.of("model"));
        // Number and name are kept even though only model was asked for, and they show in the
        // extend name too.
        assertEquals("d_material[model,name,number]", sub.getExtendName());
        assertEquals(List.of("id", "number", "name", "model"), names(sub));
        assertEquals("number", material.getSearchNumberKey());
        assertEquals(Set.of("number", "name"), material.getFullIndexFields());
    }

    @Test
    void noFieldIsHiddenWhileTheLicenceGrantsNoMode() {
        IDataEntityProperty useorg = load("dmaterial.xml").findProperty("useorg");
        // With neither standard nor flagship mode on, no field is hidden.
        assertFalse(SingleOrgContextHelper.isStandardVersionMode());
        assertFalse(SingleOrgContextHelper.isFlagShipVersionMode());
        assertFalse(SingleOrgContextHelper.isFieldNeedHide(useorg));
        assertFalse(SingleOrgContextHelper.isFieldNeedHideForCommonFilterColumn(useorg));
    }
}
