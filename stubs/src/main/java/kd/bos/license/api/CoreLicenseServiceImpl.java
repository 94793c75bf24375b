/*
 * Stand-in for the platform's core licence service. Licensing is a subsystem of the platform; this
 * stand-in always refuses: no licence mode is granted.
 */
package kd.bos.license.api;

public class CoreLicenseServiceImpl implements ICoreLicenseService {
    @Override
    public Integer getModeType() {
        return null;
    }
}
