/*
 * Stand-in for the data-entity layer's ObjectConverter: a value as the given type. Null stays null
 * and a value of the type comes back as it is; other values are converted by Jackson (text and
 * numbers to each other, "true"/"false", milliseconds and ISO text to dates in the JVM's zone).
 */
package kd.bos.dataentity.entity;

import java.util.TimeZone;

import com.fasterxml.jackson.databind.ObjectMapper;

public final class ObjectConverter {

    private static final ObjectMapper MAPPER = new ObjectMapper().setTimeZone(TimeZone.getDefault());

    private ObjectConverter() {
    }

    public static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        return MAPPER.convertValue(value, type);
    }
}
