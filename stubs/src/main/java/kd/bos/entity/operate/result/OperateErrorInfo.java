/* 平台替身（stand-in）：操作错误信息。 */
package kd.bos.entity.operate.result;

/**
 * 一条操作错误。
 */
public class OperateErrorInfo implements IOperateInfo {

    private final String message;

    public OperateErrorInfo(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
