/*
 * An application of the platform, as its runtime metadata describes it: its id, number and the
 * cloud it belongs to.
 */
package kd.bos.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String number;
    private String cloudId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }
}
