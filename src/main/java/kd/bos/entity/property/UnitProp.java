/*
 * A measure-unit field, referring to unit base data.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class UnitProp extends BasedataProp {

    private static final long serialVersionUID = 12319847701288145L;
}
