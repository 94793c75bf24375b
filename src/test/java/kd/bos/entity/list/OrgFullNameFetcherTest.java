/*
 * Checks how OrgFullNameFetcher picks an org's full name from its structure rows. An org field
 * with a view scheme chooses by the row's view number, a field without a scheme takes the first
 * row, a cleared full name reads as empty text, and no rows give null.
 */
package kd.bos.entity.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;

class OrgFullNameFetcherTest {

    /**
     * Builds an org field whose view scheme carries only the given number, since only that number
     * is used to match a structure row's view.
     */
    private static OrgProp orgField(String viewScheme) {
        OrgProp field = new OrgProp();
        OrgViewSchemeProp scheme = new OrgViewSchemeProp();
        scheme.setNumber(viewScheme);
        field.setOrgViewScheme(scheme);
        return field;
    }

    @Test
    void fullNameFollowsTheFieldsOrgView() {
        MainEntityType orgType = LTestEntities.type("l_org");
        DynamicObject org = new DynamicObject(orgType);
        DynamicObjectCollection structure = org.getDynamicObjectCollection("structure");
        // View 15 appears twice, at indexes 0 and 2, so the fallback cases can show which of the
        // two rows is chosen.
        String[] views = {"15", "16", "15", "17"};
        for (int i = 0; i < views.length; i++) {
            DynamicObject row = LTestEntities.create(orgType, "structure", "id", (long) i, "fullname", "F" + i);
            row.set("view", LTestEntities.create(row.getDataEntityType(), "view", "number", views[i]));
            structure.add(row);
        }
        IDataEntityProperty fullName = orgType.findProperty("fullname");

        assertEquals("F1", OrgFullNameFetcher.fetchFullName(fullName, orgField("16"), structure));
        // No row has view 99, and the answer is F2, the later of the two view-15 rows, not the
        // first row.
        assertEquals("F2", OrgFullNameFetcher.fetchFullName(fullName, orgField("99"), structure));
        // A plain property with no view scheme falls back to the first row, F0.
        assertEquals("F0", OrgFullNameFetcher.fetchFullName(fullName, orgType.getProperty("number"), structure));
        structure.get(1).set("fullname", null);
        // With row 1's full name cleared, the view-16 row is still the one chosen, and it yields
        // empty text rather than null or another row's name.
        assertEquals("", OrgFullNameFetcher.fetchFullName(fullName, orgField("16"), structure));
        // An empty collection gives null, unlike the empty text above.
        assertNull(OrgFullNameFetcher.fetchFullName(fullName, orgField("16"), new DynamicObjectCollection()));
    }
}
