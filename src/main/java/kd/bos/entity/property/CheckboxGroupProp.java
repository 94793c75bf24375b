/*
 * A multi-select combo property used for checkbox groups, with nothing added to MulComboProp.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CheckboxGroupProp  extends MulComboProp{
}
