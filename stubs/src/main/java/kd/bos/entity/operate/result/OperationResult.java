/* 平台替身（stand-in）：操作结果。 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作结果：是否成功、成功的主键、错误信息。
 */
public class OperationResult {

    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    /** 记一条错误并置为失败。 */
    public void addErrorInfo(IOperateInfo info) {
        errors.add(info);
        success = false;
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + success + ", message=" + message + ", pks=" + successPkIds + ", errors=" + errors + "}";
    }
}
