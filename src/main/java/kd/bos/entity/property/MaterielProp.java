/*
 * A material field, referring to material base data.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MaterielProp extends BasedataProp {

    private static final long serialVersionUID = 42319847701288145L;
}
