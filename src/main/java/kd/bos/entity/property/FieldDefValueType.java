/*
 * Kinds of typed field default: a constant, a context variable such as #CurrentDate#, a function
 * with one parameter, a formula, or a value taken from another field through a function.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum FieldDefValueType {
    Const,
    Variable,
    Function,
    Formula,
    Reference
}
