/*
 * Stand-in for the platform's service lookup: finds the service of an application. This process
 * is the only node and serves every application, so an application is served under its own id and
 * its service is the one stand-in implementation that ServiceFactory finds.
 */
package kd.bos.service.lookup;

import kd.bos.service.ServiceFactory;

public final class ServiceLookup {
    private ServiceLookup() {
    }

    public static String getServiceAppId(String appId) {
        return appId;
    }

    public static <T> T lookup(Class<T> type, String appId) {
        return ServiceFactory.getService(type);
    }
}
