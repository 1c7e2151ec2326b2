/* 平台替身（stand-in）：操作服务插件基类。 */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * 操作服务插件：宿主在操作做它的类型的工作之前调用 beginOperationTransaction。
 */
public abstract class AbstractOperationServicePlugIn {

    private OperateOption option = OperateOption.create();

    /** 操作选项（调用方传来的变量）。 */
    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option == null ? OperateOption.create() : option;
    }

    /** 执行操作；可用 e.setCancel(true) 与 setCancelMessage 让操作失败。 */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
