/*
 * The entity type of a query entity: fields gathered from several entities, joined through join
 * properties.
 */
package kd.bos.entity;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class QueryEntityType extends MainEntityType {

    private static final long serialVersionUID = 1L;
}
