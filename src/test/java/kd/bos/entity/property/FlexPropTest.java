/*
 * Tests a flexible field on e_flexbill whose value is a JSON object keyed by flex field names.
 * @BeforeAll registers the flex form, inserts flex type 8831 with a text property color and a
 * base-data property org plus one organisation record, and then loads the bill type. The bill
 * helper builds a row whose flex field points at key 5 and whose value holds the given JSON.
 * getValue and getReportValue then resolve each field through LOADER and order the fields by the
 * properties' index.
 */
package kd.bos.entity.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

class FlexPropTest {
    static MainEntityType type;
    static FlexProp flex;

    /** Loads a referenced record's number and name by its key. */
    static final BiFunction<DynamicObjectType, Object, DynamicObject> LOADER = (refType, key) -> {
        DynamicObject row = ORM.create().queryOne(refType.getName(), "id,number,name", new QFilter[] { new QFilter("id", "=", key) });
        DynamicObject record = (DynamicObject) refType.createInstance();
        for (String name : new String[] { "id", "number", "name" }) {
            record.set(name, row.get(name));
        }
        return record;
    };

    @BeforeAll
    static void load() {
        RequestContext.getOrCreate().setAccountId("e1");
        ETestSupport.register("e_flexform");
        // org has index 1 and color has index 2, so org comes first in the ordered results until
        // the test changes the index. org's display settings make it show its number.
        ETestSupport.sql("insert into t_bas_flex_type values (8831, 'e_flex', 'e_flexform', 't_e_flexdata')",
                "insert into t_bas_flex_property (FENTRYID, FID, FNUMBER, FNAME, FVALUETYPE, FVALUESOURCE, FFLEXFIELD, FINDEX,"
                        + " FDATAMAXLEN, FDISPROPS) values (88311, 8831, 'color', 'Color', '3', null, 'e_color', 2, 20, null),"
                        + " (88312, 8831, 'org', 'Org', '1', 'bos_org', 'e_org', 1, 0, '{\"type\":\"1\",\"disp\":{\"dispprop\":\"1\"}}')",
                "insert into t_org_org (FID, FNUMBER, FNAME) values (8841, 'EO41', 'Org 41')");
        type = ETestSupport.type("e_flexbill.xml");
        flex = (FlexProp) type.findProperty("flex");
    }

    private static DynamicObject bill(String json) {
        DynamicObject bill = new DynamicObject(type);
        // Through the proxy model, setFieldValue loads the flex record for key 5 as a record
        // holding only its key, and its value field is then filled with the JSON.
        flex.setFieldValue(ETestSupport.model(type, bill, new HashMap<>()), bill, 5L);
        bill.getDynamicObject("flex").set("value", json);
        return bill;
    }

    @Test
    void flexValueIsReadFieldByField() {
        DynamicObject bill = bill("{\"e_color\":\"Red\",\"e_org\":8841}");
        assertEquals(5L, bill.get("flex_id"));
        // The list column returns the very same flex object that is stored in the bill.
        assertSame(bill.get("flex"), new FlexColumnDesc("flex", flex, flex, null).getValue(bill));
        MainEntityType flexType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(
                new CreateFlexMetaArgs("e_flexbill", "flex", 8831, Arrays.asList(88311L, 88312L)));
        List<?> values = (List<?>) flex.getValue(flexType, bill, LOADER);
        Map<?, ?> org = (Map<?, ?>) values.get(0);
        Map<?, ?> color = (Map<?, ?>) values.get(1);
        // Each entry's key joins the flex type id and the field name. Base data is shown by
        // number, so 8841 becomes EO41 and the alias reads Org:EO41.
        assertEquals("f_8831__e_org", org.get("k"));
        assertEquals("EO41", ((Object[]) org.get("v"))[0]);
        assertEquals("Org:EO41", org.get("alias"));
        assertEquals("Color:Red", color.get("alias"));
        // The report value joins the aliases with semicolons in index order, whatever order the
        // JSON keys are in.
        assertEquals("Org:EO41;Color:Red", flex.getReportValue(bill("{\"e_org\":8841,\"e_color\":\"Red\"}"), LOADER));
        // A field missing from the JSON still gets an entry, with an empty alias.
        assertEquals("", ((Map<?, ?>) ((List<?>) flex.getValue(flexType, bill("{}"), LOADER)).get(1)).get("alias"));
        ((FlexEntityType) flexType).getFlexProperties().get(0).setIndex(3);
        assertEquals("Color:Red", ((Map<?, ?>) ((List<?>) flex.getValue(flexType, bill, LOADER)).get(0)).get("alias"));

        // Writing null clears the flex object and resets flex_id to 0.
        flex.setFieldValue(null, bill, null);
        assertNull(bill.get("flex"));
        assertEquals(0L, ((Number) bill.get("flex_id")).longValue());
        // A JSON key that matches no flex property makes the report value throw.
        assertThrows(KDBizException.class, () -> flex.getReportValue(bill("{\"e_none\":\"x\"}"), LOADER));
    }

    @Test
    void flexPropertiesAreRegisteredAsDimensions() {
        List<String> registered = new ArrayList<>();
        // The callback runs once per flex property, in index order. Each dimension is named flex_
        // plus the field name, and only the base-data property carries a base property.
        flex.extendFlexProperties("e_flexbill", args -> registered.add(args.getDimensionProp().getName() + "/"
                + (args.getBaseProp() == null ? "" : args.getBaseProp().getName())));
        assertEquals(Arrays.asList("flex_e_org/bos_org", "flex_e_color/"), registered);
        FlexProperty property = FlexEntityMetaUtils.getFlexProperty("e_org");
        assertEquals("number", property.getDisplayStyle().getDisplayProperty().toString());
        assertEquals(8831L, property.getFlexTypeId());
    }
}
