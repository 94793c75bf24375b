/*
 * Stand-in for the platform's locator of in-process services; it finds them as ServiceFactory does.
 */
package kd.bos.service;

public final class ServiceSvcFactory {
    private ServiceSvcFactory() {
    }

    public static <T> T getService(Class<T> type) {
        return ServiceFactory.getService(type);
    }
}
