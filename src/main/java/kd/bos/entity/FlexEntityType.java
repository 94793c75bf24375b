/*
 * The entity type of a flexible field: one property per flex property of its flex type.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.flex.FlexProperty;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FlexEntityType extends MainEntityType {

    private static final long serialVersionUID = 1L;

    private List<FlexProperty> flexProperties = new ArrayList<>();

    public List<FlexProperty> getFlexProperties() {
        return flexProperties;
    }

    public void setFlexProperties(List<FlexProperty> flexProperties) {
        this.flexProperties = flexProperties;
    }

    /**
     * The properties in the order of the index of their flex property (a property is named
     * "f_<flex type id>__<flex field>" after it); properties without one keep their place after them.
     */
    public List<IDataEntityProperty> getOrderProperties() {
        List<IDataEntityProperty> properties = new ArrayList<>(getProperties());
        properties.sort(Comparator.comparingInt(this::indexOf));
        return properties;
    }

    private int indexOf(IDataEntityProperty property) {
        for (FlexProperty flexProperty : flexProperties) {
            if (property.getName().equals("f_" + flexProperty.getFlexTypeId() + "__" + flexProperty.getFlexField())) {
                return flexProperty.getIndex();
            }
        }
        return Integer.MAX_VALUE;
    }
}
