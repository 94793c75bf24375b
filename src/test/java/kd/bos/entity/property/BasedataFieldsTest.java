/*
 * Tests bill-type, org and basedata properties of the e_bill entity. The entity is loaded once,
 * after bill types, orgs, an org view with its structure and a stored F7 filter for "partner" are
 * inserted. The tests cover the form's default bill type and configured defaults, org filters,
 * values, rules and defaults that follow the main org inside the view. They also cover the org
 * relation switched off by a system property, org compare types in filters, and basedata filters
 * read from runtime metadata.
 */
package kd.bos.entity.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.rule.AbstractRule;

class BasedataFieldsTest {
    /**
     * Shared by all tests and read-only in them; built once in load.
     */
    static MainEntityType type;

    @BeforeAll
    static void load() {
        RequestContext.getOrCreate().setAccountId("e1");
        // 8801 is the e_bill default (last column true); 8803 differs from the others in its sixth
        // column and is refused below as a configured default. In the org view 8810, only org 8811
        // is placed in the structure.
        ETestSupport.sql("insert into t_bas_billtype values (8801, 'E1', 'E default', 'e_bill', '1', 'C', true),"
                + " (8802, 'E2', 'E other', 'e_bill', '1', 'C', false), (8803, 'E3', 'E draft', 'e_bill', '1', 'B', false)",
                "insert into t_org_org (FID, FNUMBER, FNAME) values (8811, 'EO1', 'Org 1'), (8812, 'EO2', 'Org 2')",
                "insert into t_org_viewschema (FID, FNUMBER, FTREETYPE, FISDEFAULT) values (8810, 'e01', 'e01', '1')",
                "insert into t_org_structure values (8810, 8811, 0)",
                "insert into T_META_RUNTIMEDATA values ('e_bill', 15, 'partner', '{\"filterRow\":[{\"compareType\":\"67\","
                        + "\"fieldName\":\"number\",\"value\":[{\"value\":\"EO1\"}]}],\"forList\":true}')");
        type = ETestSupport.type("e_bill.xml");
    }

    /**
     * Builds a data model over the bill, holding the given variables, for the property calls that
     * need one.
     */
    private static IDataModel model(DynamicObject bill, Map<String, Object> variables) {
        return ETestSupport.model(type, bill, variables);
    }

    @Test
    void billTypeDefaultsToTheFormsDefault() {
        BillTypeProp billtype = (BillTypeProp) type.findProperty("billtype");
        DynamicObject bill = new DynamicObject(type);
        // The default sets both the bill-type object and its id field to 8801.
        billtype.applyDefaultValue(model(bill, new HashMap<>()), bill, 0);
        assertEquals(8801L, bill.getDynamicObject("billtype").getPkValue());
        assertEquals(8801L, bill.get("billtype_id"));
        // A form with no bill types gives null.
        assertNull(billtype.queryDefaultBillType("e_none"));
        assertEquals("[billformid = 'e_bill']", billtype.getF7InnerFilters("e_bill", null).toString());
        // The filter uses the second form id when given, else the first.
        assertEquals("[billformid = 'e_x']", billtype.getF7InnerFilters("e_bill", "e_x").toString());
    }

    @Test
    void configuredBillTypeIsTakenOnlyWhenUsable() {
        BillTypeProp billtype = (BillTypeProp) type.findProperty("billtype");
        DynamicObject bill = new DynamicObject(type);
        Map<String, Object> variables = new HashMap<>();
        // A configured default given as Long 8802 is applied.
        variables.put("DEFAULT_BILLTYPE_ID", 8802L);
        billtype.applyDefaultValue(model(bill, variables), bill, 0);
        assertEquals(8802L, bill.get("billtype_id"));
        DynamicObject other = new DynamicObject(type);
        // The string "8803" is not applied, and billtype stays null.
        variables.put("DEFAULT_BILLTYPE_ID", "8803");
        billtype.applyDefaultValue(model(other, variables), other, 0);
        assertNull(other.get("billtype"));
    }

    @Test
    void orgFieldTakesOrgsOfItsFunction() {
        OrgProp org = (OrgProp) type.findProperty("org");
        // The org filter holds only 8811, the org in the structure.
        assertEquals("id in (8811)", org.getBizOrgFilter().toString());
        assertEquals("[id in (8811)]", org.getF7InnerFilters("e_bill", null).toString());
        assertTrue(((OrgProp) type.findProperty("adminorg")).getF7InnerFilters("e_bill", null).toString().startsWith("[id in"));
        DynamicObject bill = new DynamicObject(type);
        org.setFieldValue(model(bill, new HashMap<>()), bill, 8811L);
        assertEquals(8811L, bill.getDynamicObject("org").getPkValue());
        // Setting 0, even with no model, clears the org.
        org.setFieldValue(null, bill, 0L);
        assertNull(bill.get("org"));
        List<AbstractRule> rules = org.getFieldRules(new FieldRuleArgs(org, "src", null));
        assertEquals("kd.bos.entity.rule.UpdateOrgDelegateAction", rules.get(0).getTrueActions().get(0).get("class"));
        // A rule comes back for the org field itself, but not for bizdate.
        assertTrue(org.getFieldRules(new FieldRuleArgs(type.findProperty("bizdate"), "src", null)).isEmpty());
    }

    @Test
    void orgDefaultFollowsTheMainOrgWithinTheView() {
        OrgProp org = (OrgProp) type.findProperty("org");
        OrgProp saleorg = (OrgProp) type.findProperty("saleorg");
        OrgProp adminorg = (OrgProp) type.findProperty("adminorg");
        DynamicObject bill = new DynamicObject(type);
        IDataModel model = model(bill, new HashMap<>());
        org.setFieldValue(model, bill, 8811L);
        // saleorg takes the main org 8811, while adminorg gets no default.
        saleorg.applyDefaultValue(model, bill, 0);
        adminorg.applyDefaultValue(model, bill, 0);
        assertEquals(8811L, bill.get("saleorg_id"));
        assertNull(bill.get("adminorg"));

        DynamicObject outOfView = new DynamicObject(type);
        IDataModel model2 = model(outOfView, new HashMap<>());
        // Org 8812 is outside the view, so saleorg gets no default.
        org.setFieldValue(model2, outOfView, 8812L);
        saleorg.applyDefaultValue(model2, outOfView, 0);
        assertNull(outOfView.get("saleorg"));
    }

    @Test
    void orgRelationCarriesTheDefaultUnlessTheBillParameterSaysNo() {
        OrgProp deptorg = (OrgProp) type.findProperty("deptorg");
        assertEquals("orgunit2admin", deptorg.getOrgRelation().get(0).getType().getNumber());
        DynamicObject bill = new DynamicObject(type);
        IDataModel model = model(bill, new HashMap<>());
        ((OrgProp) type.findProperty("org")).setFieldValue(model, bill, 8811L);
        // This bill parameter turns off the org relation's default, and finally clears it so later
        // calls see the default again.
        System.setProperty("e_bill.boscarryadminorg", "false");
        try {
            deptorg.applyDefaultValue(model, bill, 0);
            assertNull(bill.get("deptorg"));
        } finally {
            System.clearProperty("e_bill.boscarryadminorg");
        }
        deptorg.applyDefaultValue(model, bill, 0);
        assertEquals(8811L, bill.get("deptorg_id"));
    }

    @Test
    void orgFilterFieldsOfferOrgCompareTypes() {
        OrgProp org = (OrgProp) type.findProperty("org");
        FilterField field = org.createFilterField(type, "org.number");
        // Org filter fields default to compare types 110 and 111 and hide 112, while adminorg's
        // field hides none.
        assertEquals("110", field.getDefaultCompareTypeId());
        assertEquals("111", field.getDefaultMultiCompareTypeId());
        List<String> hidden = field.getCompareTypes().stream().filter(c -> !c.isVisible()).map(CompareType::getId)
                .collect(Collectors.toList());
        assertTrue(hidden.contains("112"), hidden.toString());
        FilterField admin = ((OrgProp) type.findProperty("adminorg")).createFilterFields(type).get(0);
        assertTrue(admin.getCompareTypes().stream().allMatch(CompareType::isVisible));
    }

    @Test
    void basedataF7FiltersComeFromTheFieldsMetadata() {
        BasedataProp partner = (BasedataProp) type.findProperty("partner");
        DynamicObject bill = new DynamicObject(type);
        // The partner filter comes from the stored runtime row: number equals EO1.
        assertEquals("number = 'EO1'", partner.buildCoreFilter(model(bill, new HashMap<>())).getQFilter().toString());
        assertEquals("[number = 'EO1']", partner.buildCoreFilterByString(model(bill, new HashMap<>())).toString());
        assertNull(((OrgProp) type.findProperty("saleorg")).buildCoreFilter(model(bill, new HashMap<>())));
        assertNull(((OrgProp) type.findProperty("saleorg")).buildCoreFilter(model(bill, new HashMap<>())));
        // saleorg has no core filter object, but the string form still gives its org filter.
        assertEquals("[id in (8811)]", ((OrgProp) type.findProperty("saleorg")).buildCoreFilterByString(model(bill, new HashMap<>())).toString());
        // The stored filter is marked for lists, so it applies when asked for the list and is
        // empty otherwise.
        assertEquals("[number = 'EO1']", partner.getF7InnerFilters("app", "bos_list", "e_bill", true).toString());
        assertEquals("[]", partner.getF7InnerFilters("app", "bos_list", "e_bill", false).toString());
        // partner's client type is "basedata", and the billtype's isdefault field is a checkbox.
        assertEquals("basedata", partner.getClientType());
        assertEquals("checkbox", ((BillTypeProp) type.findProperty("billtype")).getClientType("billtype.isdefault"));
    }
}
