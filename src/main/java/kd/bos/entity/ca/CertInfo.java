/*
 * Serializable data holder for a certificate record: serial number, name, public key, validity
 * start and end, issuer in both localized and plain form, an enable flag and an id. It contains no
 * logic. Every field is read and written through plain getters and setters, so callers own all
 * validation and any consistency between fields.
 */
package kd.bos.entity.ca;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.LocaleString;

public class CertInfo implements Serializable {
    /**
     * A fixed serialization id, so serialized instances remain readable as long as the class shape
     * stays compatible.
     */
    private static final long serialVersionUID = 9064245703775374616L;
    private String serialNumber;
    private String certName;
    private String publicKey;
    private Date begin;
    private Date end;
    /**
     * issuer and certIssuer are separate fields, and setting one leaves the other unchanged.
     */
    private LocaleString issuer;
    private String certIssuer;
    /**
     * Stored as an int, not a boolean, and no allowed values are enforced here.
     */
    private int enable;
    private String uid;

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCertName() {
        return this.certName;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public String getPublicKey() {
        return this.publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public Date getBegin() {
        return this.begin;
    }

    public void setBegin(Date begin) {
        this.begin = begin;
    }

    public Date getEnd() {
        return this.end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public LocaleString getIssuer() {
        return this.issuer;
    }

    public void setIssuer(LocaleString issuer) {
        this.issuer = issuer;
    }

    public int getEnable() {
        return this.enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getCertIssuer() {
        return this.certIssuer;
    }

    public void setCertIssuer(String certIssuer) {
        this.certIssuer = certIssuer;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
