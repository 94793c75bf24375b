/*
 * Input kinds for constant compare types; createContant marks INTEGER types as numeric.
 */
package kd.bos.entity.filter;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public enum CompareInputType {
    INTEGER,
    ;
}
