/* 平台替身（stand-in）：微服务调度，调用 kd.bos.host.Services 里注册的服务。 */
package kd.bos.servicehelper;

import kd.bos.host.Services;

/**
 * 按 云、应用、服务名、方法名 调用业务微服务。
 */
public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return Services.invoke(cloudId, appId, serviceName, methodName, params);
    }
}
