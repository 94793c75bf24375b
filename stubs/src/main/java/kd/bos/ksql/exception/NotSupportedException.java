/*
 * Stand-in for the SQL layer's NotSupportedException: something the layer does not support.
 */
package kd.bos.ksql.exception;

public class NotSupportedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NotSupportedException(String message) {
        super(message);
    }
}
