/*
 * Stand-in for the data-entity layer's ComplexPropertyAttribute: marks a getter as a property
 * that holds one nested data entity.
 */
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface ComplexPropertyAttribute {
    String name() default "";
}
