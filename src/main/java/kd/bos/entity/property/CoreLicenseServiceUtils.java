/*
 * Licence-mode checks for field behaviour, read through the licence mode type that
 * SingleOrgContextHelper caches per thread: the standard single-org edition (mode 1) and the
 * single-org editions as a whole (modes 1 and 4).
 */
package kd.bos.entity.property;

import kd.bos.entity.SingleOrgContextHelper;

final class CoreLicenseServiceUtils {

    private CoreLicenseServiceUtils() {
    }

    static boolean isXKSingleMode() {
        return SingleOrgContextHelper.isStandardVersionMode() || SingleOrgContextHelper.isFlagShipVersionMode();
    }

    static boolean isXKStandardSingleMode() {
        return SingleOrgContextHelper.isStandardVersionMode();
    }
}
