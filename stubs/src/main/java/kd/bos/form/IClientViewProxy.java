/* 平台替身（stand-in）：客户端视图代理；调用记入视图的 ClientLog 并转给控件。 */
package kd.bos.form;

/**
 * 客户端视图代理
 */
public interface IClientViewProxy {

    void invokeControlMethod(String key, String methodName, Object... args);

    void setFieldProperty(String key, String property, Object value);
}
