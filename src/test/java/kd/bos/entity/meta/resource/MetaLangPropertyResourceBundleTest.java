/*
 * Checks that a metadata language bundle reads key-value lines from a reader, that its own keys
 * win over its parent's, that keys it lacks come from the parent, and that getKeys lists the keys
 * of both.
 */
package kd.bos.entity.meta.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.ListResourceBundle;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class MetaLangPropertyResourceBundleTest {

    @Test
    void readsPropertiesAndFallsBackToTheParent() throws IOException {
        MetaLangPropertyResourceBundle bundle = new MetaLangPropertyResourceBundle(
                new StringReader("form.title=Title\nform.field.name=Name\n"), new ResKeyMap()) {
            {
                // setParent is protected, so the parent is set from an instance initializer of an
                // anonymous subclass.
                setParent(new ListResourceBundle() {
                    @Override
                    protected Object[][] getContents() {
                        return new Object[][] {{"form.title", "Parent"}, {"other", "Other"}};
                    }
                });
            }
        };
        assertEquals("Name", bundle.getString("form.field.name"));
        // The bundle's own "Title" wins over the parent's "Parent" for the same key.
        assertEquals("Title", bundle.getString("form.title"));
        // "other" exists only in the parent and is found there.
        assertEquals("Other", bundle.getString("other"));
        assertEquals(new TreeSet<>(java.util.List.of("form.field.name", "form.title", "other")),
                new TreeSet<>(Collections.list(bundle.getKeys())));
    }
}
