/*
 * Stand-in for the platform's dispatch service: calls a method of a service that another
 * application serves, by factory, service and method name. The implementation is
 * DispatchServiceImpl, found through ServiceLookup.
 */
package kd.bos.service;

public interface DispatchService {
    Object invoke(String factoryName, String serviceName, String methodName, Object... params);
}
