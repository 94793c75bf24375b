/*
 * A map-location field. The point itself is kept in three companion fields beside it on the same
 * entity, named after it: "<name>_longitude" and "<name>_latitude" (decimals) and "<name>_address"
 * (text); trimmed entity types keep them with it and the required check tests each of them.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IGeoPointProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class GeoPointProp extends FieldProp implements IGeoPointProperty {

    private static final long serialVersionUID = 5384162701559226618L;

    public GeoPointProp() {
        _defaultValue = "";
    }

    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }

    public DecimalProp getLongitudeProp() {
        return (DecimalProp) getLongitudeProperty();
    }

    public DecimalProp getLatitudeProp() {
        return (DecimalProp) getLatitudeProperty();
    }

    public TextProp getAddressProp() {
        return (TextProp) getAddressProperty();
    }

    @Override
    public IDataEntityProperty getLongitudeProperty() {
        return companion("_longitude");
    }

    @Override
    public IDataEntityProperty getLatitudeProperty() {
        return companion("_latitude");
    }

    @Override
    public IDataEntityProperty getAddressProperty() {
        return companion("_address");
    }

    private IDataEntityProperty companion(String suffix) {
        return getParent() instanceof DynamicObjectType ? ((DynamicObjectType) getParent()).getProperty(getName() + suffix) : null;
    }
}
