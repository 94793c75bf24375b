/*
 * Stand-in for the platform's broadcast message queue. This process is the only node, so a
 * broadcast is delivered at once to this process's receiver: the public static method of the
 * named class that has the given name and as many parameters. Like a message read off the queue,
 * a parameter that is not of the receiver's type is converted to it (a list of keys to an array).
 */
package kd.bos.mq.broadcast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import com.fasterxml.jackson.databind.ObjectMapper;

public final class BroadcastService {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private BroadcastService() {
    }

    public static void broadcastMessage(String className, String methodName, Object[] params) throws Exception {
        for (Method method : Class.forName(className).getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && method.getName().equals(methodName) && types.length == params.length) {
                Object[] args = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    args[i] = params[i] == null || types[i].isInstance(params[i]) ? params[i] : MAPPER.convertValue(params[i], types[i]);
                }
                try {
                    method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
                return;
            }
        }
        throw new NoSuchMethodException(className + "." + methodName);
    }
}
