/*
 * Checks how the combo field kind and the bill-status field of the e_fields entity map option keys
 * to captions, and which client control type each one reports. The account id is set before the
 * entity type is loaded.
 */
package kd.bos.entity.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ComboPropShowStyle;
import kd.bos.entity.MainEntityType;

class ComboPropTest {

    @Test
    void comboOptionsAreFoundByValue() {
        RequestContext.getOrCreate().setAccountId("e1");
        MainEntityType type = ETestSupport.type("e_fields.xml");
        ComboProp kind = (ComboProp) type.findProperty("kind");
        // Lookup by key is case-sensitive: cn gives its caption, while CN matches nothing and
        // yields an empty string. Yet isExistItem accepts CN, so the existence check ignores case.
        assertEquals("China", kind.getItemByName("cn"));
        assertEquals("", kind.getItemByName("CN"));
        assertTrue(kind.isExistItem("CN"));
        assertFalse(kind.isExistItem("fr"));
        assertEquals("USA", kind.getItemByNameAndShowStyle("us", ComboPropShowStyle.Text.getValue()));
        assertEquals("radiooptgroup", kind.getClientType());
        DynamicObject data = new DynamicObject(type);
        kind.setValue(data, "us");
        // The stored value is the key us, and the display value is its caption.
        assertEquals("USA", kind.getBasePropDisplayValue(data));

        BillStatusProp status = (BillStatusProp) type.findProperty("billstatus");
        // The same rules hold for bill status: A resolves, a yields an empty string, but a still
        // counts as an existing item.
        assertEquals("Saved", status.getItemByName("A"));
        assertEquals("", status.getItemByName("a"));
        assertTrue(status.isExistItem("a"));
        assertFalse(status.isEmptyItems());
        assertEquals("combo", status.getClientType());
    }
}
