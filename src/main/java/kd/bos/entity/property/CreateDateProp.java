/*
 * The date-time a record was created, filled by the platform.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CreateDateProp extends DateTimeProp {

    private static final long serialVersionUID = 2128393740562302337L;
}
