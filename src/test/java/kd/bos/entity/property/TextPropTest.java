/*
 * Covers the text fields of e_fields: the length range check and its messages, the validator it
 * adds, and password masking. It also covers the length and import checks on Web API writes, and
 * how a multi-language field stores, checks and spreads its per-language texts. All tests share
 * the static type, so any flag a test changes is reset in finally.
 */
package kd.bos.entity.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.ScopeValidator;
import kd.bos.exception.KDBizException;

class TextPropTest {
    static MainEntityType type;

    @BeforeAll
    static void load() {
        RequestContext.getOrCreate().setAccountId("e1");
        type = ETestSupport.type("e_fields.xml");
    }

    @Test
    void textLengthIsCheckedAndWorded() {
        TextProp code = (TextProp) type.findProperty("code");
        // code allows lengths 2 to 5: " ab " passes, six letters fail, and null fails too.
        assertTrue(code.checkScope(" ab "));
        assertFalse(code.checkScope("abcdef"));
        assertFalse(code.checkScope(null));
        // The one-argument message names the field's caption, and passing false drops the caption.
        assertEquals("字段“Code”输入长度超出限定范围[2,5]。", code.getDataScopeMessage("abcdef"));
        assertEquals("输入长度超出限定范围[2,5]。", code.getDataScopeMessage("abcdef", false));
        // The scope check is the last validator, and it points back at code.
        ScopeValidator validator = (ScopeValidator) code.getValidators().get(code.getValidators().size() - 1);
        assertEquals(code, validator.getvProperty());

        TextProp pwd = (TextProp) type.findProperty("pwd");
        DynamicObject data = new DynamicObject(type);
        pwd.setValue(data, "secret");
        // A password is displayed as asterisks, but blank text is shown unchanged.
        assertEquals("******", pwd.getBasePropDisplayValue(data));
        pwd.setValue(data, " ");
        assertEquals(" ", pwd.getBasePropDisplayValue(data));
    }

    @Test
    void webApiWritesCheckImportAndLength() {
        TextProp code = (TextProp) type.findProperty("code");
        DynamicObject data = new DynamicObject(type);
        // With the import flag set the write is refused. Without it the value is stored, and six
        // letters still break the length range.
        assertThrows(KDBizException.class, () -> code.setFieldValueForWebApi(null, data, "abc", true));
        code.setFieldValueForWebApi(null, data, "abc", false);
        assertEquals("abc", data.get("code"));
        assertThrows(KDBizException.class, () -> code.setFieldValueForWebApi(null, data, "abcdef", false));
    }

    @Test
    void multiLanguageTextKeepsEachLanguageWithinLength() {
        MuliLangTextProp name = (MuliLangTextProp) type.findProperty("name");
        DynamicObject data = new DynamicObject(type);
        // A plain string is stored under the current language.
        name.setValue(data, "abc");
        ILocaleString value = (ILocaleString) name.getValue(data);
        assertEquals("abc", value.get(RequestContext.get().getLang().name()));
        assertTrue(name.checkScope(value));

        LocaleString tooLong = new LocaleString(RequestContext.get().getLang().name(), "abc");
        tooLong.setItem("en_US", "abcd");
        // Each language counts against the length limit, so a four-letter en_US text fails where
        // three letters pass.
        assertFalse(name.checkScope(tooLong));
        LocaleString glangOnly = new LocaleString(RequestContext.get().getLang().name(), "abc");
        glangOnly.setItem("GLang", "abcdef");
        // The GLang item of a LocaleString is left out of the check, yet the same key in a plain
        // map is checked and fails.
        assertTrue(name.checkScope(glangOnly));
        Map<String, String> map = new HashMap<>();
        map.put("GLang", "abcdef");
        assertFalse(name.checkScope(map));

        Map<String, String> texts = new HashMap<>();
        texts.put("en_US", "en");
        texts.put("GLang", "g");
        // A map of texts is stored by language, so the en_US text is kept.
        name.setValue(data, texts);
        assertEquals("en", ((ILocaleString) name.getValue(data)).get("en_US"));
    }

    @Test
    void glangTextFillsEveryLanguageAndGlobalItem() {
        MuliLangTextProp name = (MuliLangTextProp) type.findProperty("name");
        DynamicObject data = new DynamicObject(type);
        Map<String, String> texts = new HashMap<>();
        texts.put("en_US", "en");
        name.setValue(data, texts);
        // With both flags on, one string is written to every language, overwriting en_US, and to
        // the GLang item as well.
        name.setGL(true);
        name.setGlangText(true);
        try {
            name.setValue(data, "all");
            ILocaleString value = (ILocaleString) name.getValue(data);
            assertEquals("all", value.get("en_US"));
            assertEquals("all", value.get(RequestContext.get().getLang().name()));
            assertEquals("all", value.getItem("GLang"));
        } finally {
            name.setGL(false);
            name.setGlangText(false);
        }
    }
}
