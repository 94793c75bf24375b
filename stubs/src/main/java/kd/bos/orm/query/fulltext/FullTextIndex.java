/*
 * Stand-in for the ORM's full-text index definition of an entity: its name and the fields it
 * covers, comma separated.
 */
package kd.bos.orm.query.fulltext;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class FullTextIndex implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String fieldName;

    @SimplePropertyAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
