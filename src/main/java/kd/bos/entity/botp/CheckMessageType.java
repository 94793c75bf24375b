/*
 * The severity of a check message: only Error makes a CheckResult fail.
 */
package kd.bos.entity.botp;

public enum CheckMessageType {
    Normal,
    Warn,
    Error
}
