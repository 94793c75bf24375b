/*
 * Stand-in for the platform's logging interface. Messages take "{}" placeholders filled from the
 * arguments in order; a Throwable as the last argument is logged with its stack trace.
 */
package kd.bos.logging;

public interface Log {
    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isErrorEnabled();

    void debug(String msg, Object... args);

    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void warn(Throwable t);

    void error(String msg, Object... args);

    void error(Throwable t);
}
