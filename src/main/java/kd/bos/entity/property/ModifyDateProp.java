/*
 * The date-time a record was last modified, filled by the platform.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ModifyDateProp extends DateTimeProp {

    private static final long serialVersionUID = -4630716218307359437L;
}
