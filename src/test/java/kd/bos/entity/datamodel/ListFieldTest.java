/*
 * Checks how ListField builds the list column description. A field with a decimal source property
 * yields a DecimalColumnDesc that carries the zero-show flag and main org key. A bare key yields a
 * plain ColumnDesc. Equality and hash code of ListField ignore the case of the key.
 */
package kd.bos.entity.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DecimalColumnDesc;

class ListFieldTest {

    @Test
    void columnDescOfFieldAndOfPlainColumn() {
        MainEntityType type = EntityMetadataCache.getDataEntityType(ListFieldTest.class.getResource("/entity/bill.xml"));
        // The column is built against the entry type that owns qty, which is the property's
        // parent.
        DynamicObjectType entry = (DynamicObjectType) type.findProperty("qty").getParent();
        ListField field = new ListField("qty");
        field.setFieldName("QTY");
        field.setSrcFieldProp(type.findProperty("qty"));
        field.setZeroShow(true);
        // The main org key "org" is passed through to the description.
        AbstractColumnDesc desc = field.getColumnDesc(entry, "org", true);
        assertTrue(desc instanceof DecimalColumnDesc);
        assertTrue(((DecimalColumnDesc) desc).isZeroShow());
        assertEquals("org", desc.getMainOrgKey());
        assertEquals(1, desc.getFormaType());
        // getFieldProp returns the same source property instance that was set.
        assertSame(type.findProperty("qty"), field.getFieldProp());

        // Without a source property, the result is exactly ColumnDesc, not a subclass, and it is
        // keyed by the list field's key.
        AbstractColumnDesc plain = new ListField("fseq").getColumnDesc(entry, "org", false);
        assertEquals(ColumnDesc.class, plain.getClass());
        assertEquals("fseq", plain.getKey());
    }

    @Test
    void equalityIgnoresCaseOfKey() {
        assertEquals(new ListField("BillNo"), new ListField("billno"));
        // hashCode must also ignore case to stay consistent with equals, or equal fields would
        // land in different hash buckets.
        assertEquals(new ListField("BillNo").hashCode(), new ListField("billno").hashCode());
        assertNotEquals(new ListField("billno"), new ListField("qty"));
    }
}
