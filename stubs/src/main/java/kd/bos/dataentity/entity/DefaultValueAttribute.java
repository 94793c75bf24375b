/*
 * Stand-in for the data-entity layer's DefaultValueAttribute: the default value of a property,
 * as text; a serializer leaves a property out when it holds this value.
 */
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface DefaultValueAttribute {
    String value();
}
