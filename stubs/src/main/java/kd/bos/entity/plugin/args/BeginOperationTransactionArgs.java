/* 平台替身（stand-in）：操作插件的事件参数。 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 操作执行时的参数：数据；插件可取消并给出原因。
 */
public class BeginOperationTransactionArgs {

    private final DynamicObject[] dataEntities;
    private boolean cancel;
    private String cancelMessage;

    public BeginOperationTransactionArgs(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    /** 取消原因，作为操作结果的错误信息。 */
    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
