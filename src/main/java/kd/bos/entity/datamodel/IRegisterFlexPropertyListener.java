/*
 * Told of each dimension property a flex field registers on an entity type.
 */
package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.RegisterFlexPropertyArgs;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@FunctionalInterface
public interface IRegisterFlexPropertyListener {

    void registerProperty(RegisterFlexPropertyArgs args);
}
