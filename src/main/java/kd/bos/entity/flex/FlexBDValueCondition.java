/*
 * The condition that limits the base-data values of a flex property, as stored in JSON in its
 * FFILTERCONDITION_TAG column.
 */
package kd.bos.entity.flex;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FlexBDValueCondition implements Serializable {

    private static final long serialVersionUID = 2217530126743931682L;
}
