/*
 * A group of formula functions in a function catalogue (FunctionTypes), with its id and its name in
 * each language. Read from the catalogue XML through the annotated getters; items are matched by id
 * when texts are read onto a loaded catalogue.
 */
package kd.bos.entity.function;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class FunctionGroup {
    private String id;
    private LocaleString name;

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
