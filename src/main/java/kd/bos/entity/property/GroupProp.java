/*
 * The group (category) field of a base-data type, referring to the group's base data.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class GroupProp extends BasedataProp {

    private static final long serialVersionUID = 52319847701288145L;
}
