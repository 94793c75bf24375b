/*
 * Stand-in for the data-entity layer's Uuid16: random identifiers of 16 characters, from the 128
 * bits of a random UUID written in base 36 and cut to length.
 */
package kd.bos.dataentity.utils;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.UUID;

public final class Uuid16 {
    private final String value;

    private Uuid16(String value) {
        this.value = value;
    }

    public static Uuid16 create() {
        UUID uuid = UUID.randomUUID();
        byte[] bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
        String text = new BigInteger(1, bytes).toString(36);
        while (text.length() < 16) {
            text = "0" + text;
        }
        return new Uuid16(text.substring(text.length() - 16));
    }

    @Override
    public String toString() {
        return value;
    }
}
