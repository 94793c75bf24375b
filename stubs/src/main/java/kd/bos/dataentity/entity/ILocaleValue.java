/*
 * Stand-in for the data-entity layer's ILocaleValue: a text that has a value in the current
 * language.
 */
package kd.bos.dataentity.entity;

public interface ILocaleValue {
    String getLocaleValue();
}
