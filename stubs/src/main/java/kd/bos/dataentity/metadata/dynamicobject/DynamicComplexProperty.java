/*
 * Stand-in for the data-entity layer's DynamicComplexProperty: a property holding one data entity
 * of the complex type, such as a referenced base-data record.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {
    private static final long serialVersionUID = 1L;

    private IDataEntityType complexType;

    public DynamicComplexProperty() {
    }

    public DynamicComplexProperty(String name, IDataEntityType complexType) {
        super(name, Object.class);
        this.complexType = complexType;
    }

    @Override
    public IDataEntityType getComplexType() {
        return complexType;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return (DynamicObjectType) complexType;
    }

    public void setComplexType(IDataEntityType complexType) {
        this.complexType = complexType;
    }
}
