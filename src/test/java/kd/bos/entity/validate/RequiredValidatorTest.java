/*
 * Tests the required-field and condition checks of RequiredValidator on the m_vbill entity.
 * Helpers build bills with one entry row per qty and flatten the entry rows of several bills into
 * data entities that carry bill and row indexes. run drives a single-field validator through the
 * same setup each time: context, empty validation map, entity key from the field's parent, data
 * entities, then initializeConfiguration before validate. Messages are checked together with their
 * replace holders, which mark by key the spans holding each entity and field caption.
 */
package kd.bos.entity.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;

class RequiredValidatorTest {

    static MainEntityType type() {
        // A resource name without a leading slash resolves against this class's package, so the
        // XML sits beside the test classes.
        return EntityMetadataCache.getDataEntityType(RequiredValidatorTest.class.getResource("m_vbill.xml"));
    }

    /** A bill with one entry row per given qty. */
    static DynamicObject bill(MainEntityType type, String billno, String name, Object... qtys) {
        DynamicObject bill = new DynamicObject(type);
        bill.set("billno", billno);
        bill.set("name", name);
        for (Object qty : qtys) {
            // A null qty leaves the entry row empty for the required check.
            bill.getDynamicObjectCollection("entryentity").addNew().set("qty", qty);
        }
        return bill;
    }

    /** The entry rows of the bills as a validator gets them. */
    static ExtendedDataEntity[] rows(DynamicObject... bills) {
        List<ExtendedDataEntity> rows = new ArrayList<>();
        for (int b = 0; b < bills.length; b++) {
            List<DynamicObject> entry = bills[b].getDynamicObjectCollection("entryentity");
            for (int r = 0; r < entry.size(); r++) {
                // b and r are the bill and row indexes that messages read, where r 0 is shown as
                // row 1.
                rows.add(new ExtendedDataEntity(entry.get(r), b, r, -1));
            }
        }
        return rows.toArray(new ExtendedDataEntity[0]);
    }

    /**
     * The entity key is the name of the entity that owns the field, which is entryentity for an
     * entry field. All settings are in place before initializeConfiguration, and that call comes
     * before validate.
     */
    static <T extends SingleFieldValidator> T run(T validator, MainEntityType type, ExtendedDataEntity[] rows, int bills) {
        ValidateContext context = new ValidateContext(type, type, "Save", new OperateOption());
        context.setDataEntityLength(bills);
        validator.setValidateContext(context);
        validator.setValidation(new HashMap<>());
        validator.setEntityKey(validator.getvProperty().getParent().getName());
        validator.setDataEntities(rows);
        validator.initializeConfiguration();
        validator.validate();
        return validator;
    }

    /**
     * Renders each holder as key=covered text, for example entryentity=Details, so one string
     * checks both the key and its span.
     */
    static String holders(OperateErrorInfo info) {
        StringBuilder text = new StringBuilder();
        for (MsgReplaceHolder holder : info.getMsgReplaceHolders()) {
            text.append(holder.getKey()).append('=').append(info.getMessage(), holder.getStart(), holder.getEnd()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    void entryFieldRequiredWhereConditionHolds() {
        MainEntityType type = type();
        DynamicProperty qty = (DynamicProperty) type.findProperty("qty");
        // B001 has an empty row followed by qty 5, and B002 has one empty row. Only B001's empty
        // row is reported, so the required check does not apply to B002's empty row.
        ExtendedDataEntity[] rows = rows(bill(type, "B001", "A", null, new BigDecimal(5)), bill(type, "B002", "Z", (Object) null));
        RequiredValidator validator = run(new RequiredValidator(qty, "qty", "Quantity", ((FieldProp) qty).getValueComparator()),
                type, rows, 2);

        List<OperateErrorInfo> errors = validator.getValidateResult().getAllErrorInfo();
        assertEquals(1, errors.size());
        assertEquals("B001： 请填写“Details”第1行：“Quantity”。", errors.get(0).getMessage());
        assertEquals("entryentity=Details qty=Quantity", holders(errors.get(0)));
        // The prompt field points the client at entryentity, row index 0, field qty.
        FieldPos pos = validator.getValidateResult().getPromptField().get(0);
        assertEquals("entryentity", pos.getEk());
        assertEquals(0, pos.getR());
        assertEquals("qty", pos.getF());
    }

    @Test
    void missingLanguagesOfEntryTextAndValuePrefix() {
        MainEntityType type = type();
        DynamicProperty title = (DynamicProperty) type.findProperty("title");
        DynamicObject bill = bill(type, "B001", "A", new BigDecimal(1));
        LocaleString text = new LocaleString();
        text.put("zh_CN", "标题");
        bill.getDynamicObjectCollection("entryentity").get(0).set("title", text);
        RequiredValidator validator = new RequiredValidator(title, "title", "Title", ((FieldProp) title).getValueComparator());
        ValidateContext context = new ValidateContext(type, type, "Save", new OperateOption());
        // Both languages must be filled, but the entry title holds only zh_CN, so the message
        // continues past the title caption to name what is missing.
        context.setMustInputLang(List.of("zh_CN", "en_US"));
        // The validate prefix qty puts the row's qty value, 1, in front of the message.
        context.setValidatePrefix("qty");
        validator.setValidateContext(context);
        validator.setDataEntities(rows(bill));
        validator.validate();

        OperateErrorInfo error = validator.getValidateResult().getAllErrorInfo().get(0);
        assertTrue(error.getMessage().startsWith("1： 请填写“Details”第1行：“Title”的“"));
        assertEquals("entryentity=Details title=Title", holders(error));
    }

    @Test
    void emptyBillNumberPassesWhenACodingRuleNumbersTheBill() throws Exception {
        MainEntityType type = type();
        DynamicProperty billno = (DynamicProperty) type.findProperty("billno");
        // A bill number made of one space counts as empty.
        ExtendedDataEntity[] bills = { new ExtendedDataEntity(bill(type, " ", "A"), 0, 0, -1) };
        RequiredValidator unruled = run(new RequiredValidator(billno, "billno", "Bill no", ((FieldProp) billno).getValueComparator()),
                type, bills, 1);
        // A header field's message has no row part, and the prompt field names billno.
        assertEquals("请填写“Bill no”。", unruled.getValidateResult().getAllErrorInfo().get(0).getMessage());
        assertEquals("billno", unruled.getValidateResult().getPromptField().get(0).getF());

        try (Connection con = DB.connect(); Statement st = con.createStatement()) {
            // Adds a coding rule for m_vbill. After that, the same blank bill number raises no
            // error.
            st.execute("INSERT INTO t_cr_coderule VALUES (9101, 'm_vbill', NULL, '1')");
        }
        RequiredValidator ruled = run(new RequiredValidator(billno, "billno", "Bill no", ((FieldProp) billno).getValueComparator()),
                type, bills, 1);
        assertTrue(ruled.getValidateResult().getAllErrorInfo().isEmpty());
    }

    @Test
    void conditionFieldsMustExistInOneEntry() {
        MainEntityType type = type();
        // An unknown field in the must-input condition is rejected while initializeConfiguration
        // runs.
        assertEquals("Order-Save，的表达式(zzz > 0)：字段zzz不存在", rejected(type, "zzz > 0"));
        // qty and price sit in two different entries, Details and Costs, which is rejected.
        String over = rejected(type, "qty > price");
        assertTrue(over.contains("字段不允许来自于多个单据体(") && over.contains("Details") && over.contains("Costs"));
    }

    /**
     * Builds a validator on a detached DecimalProp whose must-input condition is the JSON
     * {RuleCondition: condition}. preparePropertys must already list the condition's first field,
     * checked by its first three characters, before initializeConfiguration throws.
     */
    static String rejected(MainEntityType type, String condition) {
        DecimalProp prop = new DecimalProp();
        prop.setMustInputCondition("{\"RuleCondition\":\"" + condition + "\"}");
        RequiredValidator validator = new RequiredValidator(prop, "x", "X", prop.getValueComparator());
        assertTrue(validator.preparePropertys().contains(condition.substring(0, 3)));
        validator.setValidateContext(new ValidateContext(type, type, "Save", new OperateOption()));
        validator.setValidation(new HashMap<>());
        return assertThrows(KDBizException.class, validator::initializeConfiguration).getMessage();
    }
}
