/* 平台替身（stand-in）：微服务调度的注册表。 */
package kd.bos.host;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按 云/应用/服务名 注册的服务对象；invoke 按方法名与参数反射调用。
 * reset() 装上缺省：AI 平台替身与计费替身。
 */
public final class Services {

    private static final String AI_PLATFORM = "stub.aiplatform.AIPlatformStub";
    private static final String BILLING = "stub.billing.BillingStub";
    private static final Map<String, Object> REGISTRY = new ConcurrentHashMap<>();

    static {
        reset();
    }

    private Services() {
    }

    /** 清空注册表并装上缺省服务。 */
    public static void reset() {
        REGISTRY.clear();
        register("ai", "aip", "AIPlatformService", create(AI_PLATFORM));
        register("tsc", "billing", "SkuRightService", create(BILLING));
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    public static void register(String cloud, String app, String service, Object impl) {
        REGISTRY.put(key(cloud, app, service), impl);
    }

    /** 已注册的服务对象，没有为 null。 */
    public static Object lookup(String cloud, String app, String service) {
        return REGISTRY.get(key(cloud, app, service));
    }

    private static String key(String cloud, String app, String service) {
        return (cloud + "/" + app + "/" + service).toLowerCase();
    }

    /** 调用服务方法；服务或方法不存在时抛出异常，方法自身的异常原样抛出。 */
    public static Object invoke(String cloud, String app, String service, String method, Object... args) {
        Object impl = lookup(cloud, app, service);
        if (impl == null) {
            throw new IllegalStateException("service not found: " + cloud + "." + app + "." + service);
        }
        Object[] params = args == null ? new Object[0] : args;
        for (Method m : impl.getClass().getMethods()) {
            if (m.getName().equals(method) && accepts(m.getParameterTypes(), params)) {
                try {
                    return m.invoke(impl, params);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("method not found: " + service + "." + method);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = MethodType.methodType(types[i]).wrap().returnType();
            if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
