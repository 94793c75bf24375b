/*
 * Stand-in for the script engine's callback that is told when a script passes a limit.
 */
package kd.bos.dataentity.limiter;

public interface LimiterEventLog {
    void log(String message, int max, int count);
}
