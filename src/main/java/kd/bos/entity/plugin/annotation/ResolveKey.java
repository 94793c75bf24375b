/*
 * Names the variable a condition event offers for plugin conditions (the key of its getVarMap),
 * such as "entryProp.name" for the events of an entry.
 */
package kd.bos.entity.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ResolveKey {
    String value();
}
