/*
 * An exchange-rate field: a decimal whose filter keeps its own precision.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ExchangeRateProp extends DecimalProp {

    private static final long serialVersionUID = 1907353520219567213L;
}
