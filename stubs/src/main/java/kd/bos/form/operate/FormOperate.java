/* 平台替身（stand-in）：视图发起的表单操作。 */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

/**
 * 视图发起的表单操作
 */
public class FormOperate extends AbstractOperate {

    public FormOperate(String operateKey, String operateType, OperateOption option) {
        super(operateKey, operateType, option);
    }
}
