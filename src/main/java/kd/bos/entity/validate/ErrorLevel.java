/*
 * Severity of an operation or validation message, from a plain notice to an error that stops the
 * operation. Only Info counts as success in an operation result.
 */
package kd.bos.entity.validate;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum ErrorLevel {
    Info, Warning, Error, FatalError
}
