/*
 * Tells whether a field value counts as empty, for the required-field check.
 */
package kd.bos.entity.validate;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IValueComparator {

    /** True when the value counts as empty. */
    boolean compareValue(Object value);
}
