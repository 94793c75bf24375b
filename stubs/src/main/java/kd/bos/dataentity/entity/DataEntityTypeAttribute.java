/*
 * Stand-in for the data-entity layer's DataEntityTypeAttribute: the table and database route of
 * a class that is stored as a data entity.
 */
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataEntityTypeAttribute {
    String tableName() default "";

    String dbRouteKey() default "";
}
