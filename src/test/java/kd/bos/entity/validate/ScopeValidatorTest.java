/*
 * Checks ScopeValidator's length limit on an entry text field and a header text field of m_vbill,
 * both of which the messages show limited to [0,3]. The entry case runs through the shared
 * RequiredValidatorTest helpers. The header case sets the context and data entities by hand and
 * calls validate directly.
 */
package kd.bos.entity.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;

class ScopeValidatorTest {

    @Test
    void entryAndHeaderValuesOutOfScope() {
        MainEntityType type = RequiredValidatorTest.type();
        DynamicObject bill = RequiredValidatorTest.bill(type, "B001", "ABCD", (Object) null);
        // "abcdef" is six characters, over the limit of 3, and the header name "ABCD" is four.
        bill.getDynamicObjectCollection("entryentity").get(0).set("note", "abcdef");

        ScopeValidator entry = RequiredValidatorTest.run(new ScopeValidator((DynamicProperty) type.findProperty("note"), "note", "Note"),
                type, RequiredValidatorTest.rows(bill), 1);
        OperateErrorInfo error = entry.getValidateResult().getAllErrorInfo().get(0);
        assertEquals("“Details”第1行，字段“Note”输入长度超出限定范围[0,3]。", error.getMessage());
        FieldPos pos = entry.getValidateResult().getPromptField().get(0);
        assertEquals("entryentity", pos.getEk());
        // The tip holds only the range text, while the full message adds the entry and field
        // captions. The first holder spans "Details" in that full message.
        assertEquals("输入长度超出限定范围[0,3]。", pos.getTip());
        MsgReplaceHolder holder = pos.getMsgReplaceHolders().get(0);
        assertEquals("entryentity", holder.getKey());
        assertEquals("Details", pos.getFullMsg().substring(holder.getStart(), holder.getEnd()));

        ScopeValidator header = new ScopeValidator((DynamicProperty) type.findProperty("name"), "name", "Name");
        header.setValidateContext(new ValidateContext(type, type, "Save", new OperateOption()));
        header.setDataEntities(new ExtendedDataEntity[] { new ExtendedDataEntity(bill, 0, 0, -1) });
        header.validate();
        // A header field's message has no entry or row part.
        assertEquals("字段“Name”输入长度超出限定范围[0,3]。", header.getValidateResult().getAllErrorInfo().get(0).getMessage());
        assertEquals("name", header.getValidateResult().getPromptField().get(0).getF());
    }
}
