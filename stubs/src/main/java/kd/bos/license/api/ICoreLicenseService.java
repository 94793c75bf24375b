/*
 * Stand-in for the platform's core licence service: the licence mode of the tenant.
 */
package kd.bos.license.api;

public interface ICoreLicenseService {
    /** The licence mode type (1 single-org standard, 4 flagship), null when none is licensed. */
    Integer getModeType();
}
