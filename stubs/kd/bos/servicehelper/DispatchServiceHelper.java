/*
 * Stand-in for the hosting platform: calls a service of another app by name. Services are registered
 * in a static map under "serviceName.methodName"; a call to a name not registered fails.
 */
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class DispatchServiceHelper {

    private static final Map<String, Function<Object[], Object>> SERVICES = new ConcurrentHashMap<>();

    public static void register(String serviceName, String methodName, Function<Object[], Object> service) {
        SERVICES.put(serviceName + "." + methodName, service);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Function<Object[], Object> service = SERVICES.get(serviceName + "." + methodName);
        if (service == null) {
            throw new IllegalStateException("No service " + serviceName + "." + methodName + " in " + cloudId + "/" + appId);
        }
        return service.apply(params);
    }

    public static Object invokeService(String factoryPrefix, String appId, String serviceName, String methodName, Object... params) {
        return invokeBizService(factoryPrefix, appId, serviceName, methodName, params);
    }
}
