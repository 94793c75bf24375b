/*
 * Tests AdminDivisionProp's display value: the country name, then the division chain from the top
 * level down, joined with "/". An unknown or blank id shows as "".
 */
package kd.bos.entity.property;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

class AdminDivisionPropTest {

    @Test
    void divisionShowsItsCountryAndPath() {
        RequestContext.getOrCreate().setAccountId("e1");
        ETestSupport.sql("insert into t_bd_country values (8851, 'Land')",
                "insert into t_bd_admindivision values (8852, 'Province', 0, 8851), (8853, 'City', 8852, 8851)");
        MainEntityType type = ETestSupport.type("e_fields.xml");
        AdminDivisionProp division = (AdminDivisionProp) type.findProperty("division");
        DynamicObject data = new DynamicObject(type);
        division.setValue(data, "8853");
        assertEquals("Land/Province/City", division.getBasePropDisplayValue(data));
        // No division row has id 8859, so the display value is empty.
        division.setValue(data, "8859");
        assertEquals("", division.getBasePropDisplayValue(data));
        division.setValue(data, " ");
        assertEquals("", division.getBasePropDisplayValue(data));
    }
}
