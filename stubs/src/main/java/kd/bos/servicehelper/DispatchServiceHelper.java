/*
 * Stand-in for the platform's micro-service dispatch: calls the service that the classpath resource
 * dispatch-services.properties registers for "<app>.<service>", by reflection on the method name
 * and argument count.
 */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

public final class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... paras) {
        Object service = SERVICES.computeIfAbsent(appId + "." + serviceName, DispatchServiceHelper::create);
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == paras.length) {
                try {
                    return method.invoke(service, paras);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new KDBizException(e.getCause().getMessage());
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e.getMessage());
                }
            }
        }
        throw new KDBizException("No method " + methodName + " on service " + appId + "." + serviceName);
    }

    private static Object create(String key) {
        Properties registry = new Properties();
        try (InputStream in = DispatchServiceHelper.class.getClassLoader().getResourceAsStream("dispatch-services.properties")) {
            if (in != null) {
                registry.load(in);
            }
            String className = registry.getProperty(key);
            if (className == null) {
                throw new KDBizException("No service registered for " + key);
            }
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException e) {
            throw new KDBizException("Cannot create service " + key + ": " + e.getMessage());
        }
    }
}
