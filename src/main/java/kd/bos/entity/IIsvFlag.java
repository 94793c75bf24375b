/*
 * Marks a piece of metadata that records the ISV (developer) that made it.
 */
package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IIsvFlag {

    String getIsv();

    void setIsv(String isv);
}
