/*
 * Stand-in for the data-entity layer's CollectionPropertyAttribute: marks a getter as a property
 * that holds a list of data entities of the item type given.
 */
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface CollectionPropertyAttribute {
    String name() default "";

    Class<?> collectionItemPropertyType() default Object.class;
}
