/*
 * Checks how DefaultValueCalculator resolves default values. It covers variable tokens such as the
 * current user and current date, plain date text, and base data numbers turned into ids. Through
 * getValue2 it also covers FieldDefValue formulas and functions. The bill() set-up writes the
 * material's runtime metadata and two material rows into the test database before the bill
 * metadata is loaded, so it must run before any lookup.
 */
package kd.bos.entity.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldDefValueType;

class DefaultValueCalculatorTest {

    /**
     * Runs each statement in the given order on one connection; any SQL failure propagates to the
     * calling test.
     */
    static void sql(String... sqls) throws Exception {
        try (Connection con = DB.connect(); Statement st = con.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        }
    }

    static MainEntityType bill() throws Exception {
        String xml = new String(DefaultValueCalculatorTest.class.getResourceAsStream("m_material.xml").readAllBytes(), "UTF-8");
        // The MERGE statements are keyed by FNUMBER and FID, so reruns overwrite the rows instead
        // of duplicating them; materials M01 and M02 get ids 11 and 12.
        sql("MERGE INTO T_META_ENTITYRUNTIME KEY (FNUMBER) VALUES ('m_material', 'm_material', null, '1', '" + xml + "')",
                "CREATE TABLE IF NOT EXISTS t_m_material (FID BIGINT PRIMARY KEY, FNUMBER VARCHAR)",
                "MERGE INTO t_m_material KEY (FID) VALUES (11, 'M01'), (12, 'M02')");
        // The bill's metadata is read only after the material entity and its rows are stored.
        return EntityMetadataCache.getDataEntityType(DefaultValueCalculatorTest.class.getResource("m_bill.xml"));
    }

    /** The form model handed to the calculator: only its entity type is read. */
    static IDataModel model(MainEntityType type) {
        // Returning null from any other method would throw a NullPointerException for methods with
        // primitive return types, so the calculator may only call getDataEntityType.
        return (IDataModel) Proxy.newProxyInstance(IDataModel.class.getClassLoader(), new Class<?>[] { IDataModel.class },
                (proxy, method, args) -> "getDataEntityType".equals(method.getName()) ? type : null);
    }

    /**
     * The same text is set as both function parameter and formula, so one helper serves the
     * Formula and Function default types.
     */
    static FieldDefValue def(FieldDefValueType type, String funcName, String text) {
        FieldDefValue def = new FieldDefValue();
        def.setDefValueType(type);
        def.setFuncName(funcName);
        def.setFuncParameter(text);
        def.setFormula(text);
        return def;
    }

    @Test
    void variablesFormulasAndBasedataNumbers() throws Exception {
        MainEntityType type = bill();
        RequestContext context = RequestContext.getOrCreate();
        String user = context.getUserId();
        // The user id is replaced with a known value and restored right after the check, so the
        // request context keeps its earlier user.
        context.setUserId("1001");
        DefaultValueCalculator calc = new DefaultValueCalculator();
        assertEquals("1001", calc.getValue(type.findProperty("qty"), "#CurrentUser#"));
        context.setUserId(user);
        // #CurrentDate# is expected as a Date at midnight today in the system zone, with no time
        // of day.
        Date today = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertEquals(today, calc.getValue(type.findProperty("qty"), "#CurrentDate#"));
        assertEquals(Date.from(LocalDate.of(2024, 1, 2).atStartOfDay(ZoneId.systemDefault()).toInstant()),
                calc.getValue(type.findProperty("bizdate"), "2024-01-02"));
        // Number M02 resolves to its row id 12; a number with no row, such as M09, gives null.
        assertEquals(12L, calc.getValue(type.findProperty("material"), "M02"));
        assertNull(calc.getValue(type.findProperty("material"), "M09"));

        DynamicObject bill = new DynamicObject(type);
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("qty", new BigDecimal("4"));
        IDataModel model = model(type);
        // Even with no model or row, a constant formula is evaluated with precedence: 1+2*3 = 7.
        assertEquals(7, ((Number) calc.getValue2(null, null, type.findProperty("amount"),
                def(FieldDefValueType.Formula, null, "1+2*3"))).intValue());
        // qty is read from the given entry row: 4*2+2 = 10.
        assertEquals(10, ((Number) calc.getValue2(model, row, type.findProperty("amount"),
                def(FieldDefValueType.Formula, null, "qty*2+2"))).intValue());
        // getBasedata takes its number from the JSON parameter and returns the matching id: M01
        // gives 11.
        assertEquals(11L, calc.getValue2(model, row, type.findProperty("material"),
                def(FieldDefValueType.Function, "getBasedata", "{\"number\":\"M01\"}")));
    }
}
