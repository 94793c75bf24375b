/*
 * A currency field, referring to currency base data.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CurrencyProp extends BasedataProp {

    private static final long serialVersionUID = 32319847701288145L;
}
