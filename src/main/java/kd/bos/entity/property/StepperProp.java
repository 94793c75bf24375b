/*
 * A decimal field edited with a stepper.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class StepperProp extends DecimalProp {

    private static final long serialVersionUID = -2286342590658549810L;
}
