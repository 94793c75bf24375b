/*
 * Stand-in for the platform's trace id helper: a new random trace id as 16 hex digits.
 */
package kd.bos.trace.util;

import java.util.concurrent.ThreadLocalRandom;

public final class TraceIdUtil {
    private TraceIdUtil() {
    }

    public static String createTraceIdString() {
        return String.format("%016x", ThreadLocalRandom.current().nextLong());
    }
}
