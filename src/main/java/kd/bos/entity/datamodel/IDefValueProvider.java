/*
 * A model service that supplies default values the metadata cannot: the default organisation of
 * an organisation field for the changed row.
 */
package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.property.OrgProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IDefValueProvider {

    Object getOrgDefValue(IDataModel model, OrgProp orgProp, ChangeData changeData);
}
