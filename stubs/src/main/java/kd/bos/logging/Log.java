/* 平台替身（stand-in）：日志接口。 */
package kd.bos.logging;

/**
 * 日志：消息里的 {} 依次换成参数，最后一个参数是异常时打印其堆栈。
 */
public interface Log {

    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);
}
