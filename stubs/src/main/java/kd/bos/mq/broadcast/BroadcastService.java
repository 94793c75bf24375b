/*
 * Stand-in for the platform's broadcast message queue. This process is the only node, so a
 * broadcast is delivered at once to this process's receiver: the public static method of the
 * named class that has the given name and takes the given parameters.
 */
package kd.bos.mq.broadcast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class BroadcastService {
    private BroadcastService() {
    }

    public static void broadcastMessage(String className, String methodName, Object[] params) throws Exception {
        for (Method method : Class.forName(className).getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getName().equals(methodName) && accepts(method, params)) {
                try {
                    method.invoke(null, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
                return;
            }
        }
        throw new NoSuchMethodException(className + "." + methodName);
    }

    private static boolean accepts(Method method, Object[] params) {
        Class<?>[] types = method.getParameterTypes();
        if (types.length != params.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (params[i] != null && !types[i].isInstance(params[i])) {
                return false;
            }
        }
        return true;
    }
}
