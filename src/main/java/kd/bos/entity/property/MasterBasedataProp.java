/*
 * The master-link field of a base-data type, referring to the master record it shares with its other versions.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MasterBasedataProp extends BasedataProp {

    private static final long serialVersionUID = 62319847701288145L;
}
