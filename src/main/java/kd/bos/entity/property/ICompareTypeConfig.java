/*
 * A field that configures extra compare types for the filter fields reached through it.
 */
package kd.bos.entity.property;

import kd.bos.entity.CompareTypeConfig;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface ICompareTypeConfig {

    CompareTypeConfig getCompareTypeConfig();
}
