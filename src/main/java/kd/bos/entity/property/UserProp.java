/*
 * A user field, referring to user base data.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class UserProp extends BasedataProp {

    private static final long serialVersionUID = 22319847701288145L;
}
