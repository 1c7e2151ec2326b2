/* 平台替身（stand-in）：表单操作（操作执行前/后事件的 source），按调用方用法写成。 */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

/**
 * 表单操作
 */
public abstract class AbstractOperate {

    private final String operateKey;

    private final String operateType;

    private final OperateOption option;

    protected AbstractOperate(String operateKey, String operateType, OperateOption option) {
        this.operateKey = operateKey;
        this.operateType = operateType;
        this.option = option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** 元数据里的操作类型（save、delete、refresh ...）。 */
    public String getOperateType() {
        return operateType;
    }

    public OperateOption getOption() {
        return option;
    }
}
