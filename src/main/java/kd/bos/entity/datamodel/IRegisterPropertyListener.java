/*
 * A property registration that a model replays on the entity type it builds, such as the
 * dimension properties a flex field adds for its filter fields.
 */
package kd.bos.entity.datamodel;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IRegisterPropertyListener {
}
