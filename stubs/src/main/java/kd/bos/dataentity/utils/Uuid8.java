/*
 * Stand-in for the data-entity layer's Uuid8: short random identifiers of 8 characters.
 */
package kd.bos.dataentity.utils;

import java.security.SecureRandom;

public final class Uuid8 {
    private static final char[] DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Uuid8() {
    }

    /** 8 random characters from the 62 letters and digits. */
    public static String generateShortUuid() {
        char[] chars = new char[8];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = DIGITS[RANDOM.nextInt(DIGITS.length)];
        }
        return new String(chars);
    }
}
