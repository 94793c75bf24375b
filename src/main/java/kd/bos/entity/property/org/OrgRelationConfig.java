/*
 * The organisation relations configured for one organisation field of an entity, as the metadata
 * provider hands them on and the local metadata cache keeps them.
 */
package kd.bos.entity.property.org;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OrgRelationConfig implements Serializable {

    private static final long serialVersionUID = 1925374109282516447L;
}
