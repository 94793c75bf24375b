/*
 * Stand-in for the platform's TransType: which time zone a date-time field's value is shown in,
 * by the field's code: 0 the system's (no conversion), 1 the user's, 2 the organisation's. A code
 * that is not known gives the system's.
 */
package kd.bos.service;

public enum TransType {
    SYSTIMEZONE(0), USERTIMEZONE(1), ORGTIMEZONE(2);

    private final int value;

    TransType(int value) {
        this.value = value;
    }

    public static TransType get(int value) {
        for (TransType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return SYSTIMEZONE;
    }
}
