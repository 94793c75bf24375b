/*
 * Tests the FunctionTypes catalogue: the bundled functions and groups, a round trip through XML,
 * finding function calls in a formula, the current-language texts from the metadata table, and
 * catalogues read from a caller's URL. The catalogue is cached, and tests change the context
 * language, so reset runs after each test to restore zh_CN and clear the cache.
 */
package kd.bos.entity.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.exception.KDException;
import kd.bos.formula.excel.ExprParser;
import kd.bos.lang.Lang;

class FunctionTypesTest {

    @AfterEach
    void reset() {
        RequestContext.getOrCreate().setLang(Lang.zh_CN);
        FunctionTypes.clearCache();
    }

    private static List<String> ids(FunctionTypes types) {
        return types.getFunctionTypes().stream().map(FunctionType::getId).collect(Collectors.toList());
    }

    @Test
    void billFunctionsAreListedSerializedAndFoundInFormulas() {
        FunctionTypes types = FunctionTypes.get();
        // The bundled catalogue lists its functions in this order, and ids depends on that order.
        assertEquals(List.of("IF", "AND", "OR", "NOT", "ABS", "ROUND", "SUM", "MAX", "MIN"), ids(types));
        assertEquals(List.of("logic", "math", "aggregate"),
                types.getFunctionGroups().stream().map(FunctionGroup::getId).collect(Collectors.toList()));

        // Serializing to XML and reading it back keeps the ids; index 6 is SUM, whose zh_CN name
        // is 求和.
        FunctionTypes copy = FunctionTypes.get(FunctionTypes.serializeToXML(types));
        assertEquals(ids(types), ids(copy));
        assertEquals("求和", copy.getFunctionTypes().get(6).getName().getItem("zh_CN"));

        UDFunctionVisitor visitor = new UDFunctionVisitor();
        // The visitor records the distinct names, three of them, but counts every call, four here,
        // since ABS appears twice.
        ExprParser.parse("IF(ABS(a) > 1, SUM(a, b), ABS(b))").accept(visitor);
        assertEquals(Set.of("IF", "ABS", "SUM"), visitor.getFuncNames());
        assertEquals(4, visitor.getFunCalls().size());
    }

    @Test
    void currentLanguageTextsComeFromTheMetadataTable() throws SQLException {
        try (Connection con = DB.connect(); Statement st = con.createStatement()) {
            // The row gives IF an English name in the language table.
            st.execute("insert into T_META_FORMDESIGN_L values ('269QKQ0MGDHP', 'en_US', '<FunctionTypes><FunctionTypes>"
                    + "<FunctionType><Id>IF</Id><Name>If</Name></FunctionType></FunctionTypes></FunctionTypes>')");
        }
        // The first get() loads under zh_CN; after switching to en_US, IF carries the English text
        // from the row and still keeps 条件 for zh_CN.
        FunctionTypes.get();
        RequestContext.getOrCreate().setLang(Lang.en_US);
        FunctionType first = FunctionTypes.get().getFunctionTypes().get(0);
        assertEquals("If", first.getName().getItem("en_US"));
        assertEquals("条件", first.getName().getItem("zh_CN"));
    }

    @Test
    void callerCatalogueKeepsItsDefaultTextsInEveryLanguage() {
        RequestContext.getOrCreate().setLang(Lang.en_US);
        URL url = getClass().getResource("/CustomFunctionTypes.xml");
        // In a catalogue read from the caller's URL with true, the last entry TAX shows its
        // default text in every language, and bundled functions such as ROUND are kept as well.
        FunctionTypes types = FunctionTypes.get(url, true);
        FunctionType custom = types.getFunctionTypes().get(types.getFunctionTypes().size() - 1);
        assertEquals("TAX", custom.getId());
        assertEquals("税额", custom.getName().getItem("en_US"));
        assertEquals("税额", custom.getName().getItem("zh_TW"));
        assertTrue(ids(types).contains("ROUND"));

        // A URL to a file that is not a catalogue raises KDException, and the message names that
        // file.
        KDException e = assertThrows(KDException.class,
                () -> FunctionTypes.get(getClass().getResource("/BOSExtPackage_fi_zh_CN.properties"), false));
        assertTrue(e.getMessage().contains("BOSExtPackage_fi_zh_CN.properties"), e.getMessage());
    }
}
