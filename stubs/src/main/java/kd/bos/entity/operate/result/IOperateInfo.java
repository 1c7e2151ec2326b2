/* 平台替身（stand-in）：操作的一条错误或校验信息。 */
package kd.bos.entity.operate.result;

/**
 * 操作信息：提示。
 */
public interface IOperateInfo {

    String getMessage();
}
