/*
 * Stand-in for the data-entity layer's ListDcxmlBinder: a binder that knows the entity types of a
 * list and binds an element to the type of the same name, ignoring case when asked.
 */
package kd.bos.dataentity.serialization;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder extends DcBinder {
    private final boolean ignoreCase;
    private final Iterable<IDataEntityType> types;

    public ListDcxmlBinder(boolean ignoreCase, Iterable<IDataEntityType> types) {
        this.ignoreCase = ignoreCase;
        this.types = types;
    }

    @Override
    public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
        for (IDataEntityType type : types) {
            if (ignoreCase ? type.getName().equalsIgnoreCase(elementName) : type.getName().equals(elementName)) {
                return type;
            }
        }
        return null;
    }
}
