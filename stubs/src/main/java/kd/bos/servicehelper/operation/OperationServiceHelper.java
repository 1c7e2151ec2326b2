/* 平台替身（stand-in）：执行实体操作。 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Operations;

/**
 * 按元数据声明的操作类型执行实体操作，见 kd.bos.host.Operations。
 */
public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
        return Operations.execute(entityNumber, operationKey, pks, option);
    }
}
