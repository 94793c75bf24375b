/*
 * Stand-in for the data-entity layer's SimplePropertyAttribute: marks a getter as a simple
 * (scalar) property of a data entity, with its name, database alias and type.
 */
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface SimplePropertyAttribute {
    String name() default "";

    String alias() default "";

    int dbType() default 0;

    boolean isPrimaryKey() default false;

    boolean isDbIgnore() default false;
}
