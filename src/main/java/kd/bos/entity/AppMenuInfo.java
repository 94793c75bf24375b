/*
 * A menu of an application, as the metadata provider may describe it.
 */
package kd.bos.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AppMenuInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
