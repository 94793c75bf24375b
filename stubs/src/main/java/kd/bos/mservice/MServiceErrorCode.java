/*
 * Stand-in for the micro-service layer's error codes that this module raises.
 */
package kd.bos.mservice;

import kd.bos.exception.ErrorCode;

public final class MServiceErrorCode {
    public static final ErrorCode serviceInvokeError = new ErrorCode("mservice.serviceInvokeError", "%s");

    private MServiceErrorCode() {
    }
}
