/*
 * Stand-in for the platform's JSONUtils: objects to JSON text, handed on to Jackson.
 */
package kd.bos.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public final class JSONUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private JSONUtils() {
    }

    public static String toString(Object value) throws IOException {
        return MAPPER.writeValueAsString(value);
    }
}
