/*
 * One formula function of a function catalogue (FunctionTypes): its id (the name it is called by),
 * its name and description in each language, and where its definition came from. Read from the
 * catalogue XML through the annotated getters; items are matched by id when texts are read onto a
 * loaded catalogue.
 */
package kd.bos.entity.function;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.operate.OpDefinitionSource;

public class FunctionType {
    private String id;
    private LocaleString name;
    private LocaleString desc;
    private OpDefinitionSource srcType;
    private String srcApp;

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

    @SimplePropertyAttribute
    public LocaleString getDesc() {
        return desc;
    }

    public void setDesc(LocaleString desc) {
        this.desc = desc;
    }

    public void setSrcType(OpDefinitionSource srcType) {
        this.srcType = srcType;
    }

    public void setSrcApp(String srcApp) {
        this.srcApp = srcApp;
    }
}
