/*
 * One property a flex field registered: the flex property it stands for, the dimension property
 * registered on the entity type, the base-data property inside the dimension's type (null for a
 * text dimension), and the entity type registered on.
 */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class RegisterFlexPropertyArgs {

    private final IDataEntityProperty flexProperty;
    private final BasedataProp dimensionProp;
    private final BasedataProp baseProp;
    private final MainEntityType entityType;

    public RegisterFlexPropertyArgs(IDataEntityProperty flexProperty, BasedataProp dimensionProp, BasedataProp baseProp,
            MainEntityType entityType) {
        this.flexProperty = flexProperty;
        this.dimensionProp = dimensionProp;
        this.baseProp = baseProp;
        this.entityType = entityType;
    }

    public IDataEntityProperty getFlexProperty() {
        return flexProperty;
    }

    public BasedataProp getDimensionProp() {
        return dimensionProp;
    }

    public BasedataProp getBaseProp() {
        return baseProp;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }
}
