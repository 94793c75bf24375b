/*
 * Checks the order in which text fields take a default (a typed default before a plain one, before
 * none at all), and the import, export, copy and workflow flags a field reports.
 */
package kd.bos.entity.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

class FieldDefaultsTest {

    @Test
    void typedDefaultWinsOverPlainOverOwn() {
        RequestContext.getOrCreate().setAccountId("e1");
        MainEntityType type = ETestSupport.type("e_fields.xml");
        DynamicProperty deftext = type.getProperty("deftext");
        assertEquals("typed", IFieldHandle.getFieldDefaultValue(null, deftext));
        assertEquals("plain", IFieldHandle.getFieldDefaultValue2(null, null, null, type.getProperty("plaintext")));
        // A field without any default yields an empty string, not null.
        assertEquals("", IFieldHandle.getFieldDefaultValue(null, type.getProperty("code")));
        DynamicObject data = new DynamicObject(type);
        ((TextProp) deftext).applyDefaultValue(null, data, 0);
        assertEquals("typed", data.get("deftext"));

        IFieldHandle flags = (IFieldHandle) deftext;
        assertTrue(flags.isImportable() && flags.isExportable());
        // deftext is importable and exportable but neither copyable nor changeable in workflow,
        // while code is workflow-modifiable.
        assertFalse(flags.isCopyable() || flags.isWorkflowModifiable());
        assertTrue(((IFieldHandle) type.getProperty("code")).isWorkflowModifiable());
    }
}
