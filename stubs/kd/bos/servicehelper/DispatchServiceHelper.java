/*
 * Stand-in for the hosting platform: calls a service of another app by name. The services it knows
 * (stand-ins in kd.bos.host) are registered under "serviceName.methodName"; a call to another name fails.
 */
package kd.bos.servicehelper;

import java.util.Map;
import java.util.function.Function;

import kd.bos.host.FcsByHireRentalUpgradeService;

public class DispatchServiceHelper {

    private static final Map<String, Function<Object[], Object>> SERVICES = Map.of(
            "FcsByHireRentalUpgradeService.beforeExecuteSqlWithResult", FcsByHireRentalUpgradeService::beforeExecuteSqlWithResult);

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Function<Object[], Object> service = SERVICES.get(serviceName + "." + methodName);
        if (service == null) {
            throw new IllegalStateException("No service " + serviceName + "." + methodName + " in " + cloudId + "/" + appId);
        }
        return service.apply(params);
    }
}
