/*
 * Stand-in for the platform's dispatch service. This process is the only node and serves every
 * application: the factory named is the class of the service, created with its no-argument
 * constructor for each call, and its public method of the given name whose parameters take the
 * arguments is called. A failure inside the method is thrown on to the caller.
 */
package kd.bos.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.ClassUtils;

public class DispatchServiceImpl implements DispatchService {

    @Override
    public Object invoke(String factoryName, String serviceName, String methodName, Object... params) {
        Object[] args = params == null ? new Object[0] : params;
        try {
            Class<?> serviceClass = Class.forName(factoryName);
            for (Method method : serviceClass.getMethods()) {
                if (method.getName().equals(methodName)
                        && ClassUtils.isAssignable(ClassUtils.toClass(args), method.getParameterTypes(), true)) {
                    return method.invoke(serviceClass.getDeclaredConstructor().newInstance(), args);
                }
            }
            throw new IllegalArgumentException(String.format("No method %s of service %s (%s) takes these arguments",
                    methodName, serviceName, factoryName));
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
