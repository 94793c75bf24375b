/*
 * Stand-in for the data-entity layer's ILocaleResValue: a multi-language text tied to a resource
 * (bundle name and resource id) that holds its translations.
 */
package kd.bos.dataentity.entity;

public interface ILocaleResValue {
    String getResourceId();

    String getResName();
}
