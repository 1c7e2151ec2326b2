/* 平台替身（stand-in）：按操作保存数据的接口；操作编码缺省为 save，经 kd.bos.host.Operations 执行。 */
package kd.bos.form.operate.webapi;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Operations;

/**
 * 操作接口
 */
public abstract class AbstractOperateWebApi {

    private static final String DEFAULT_OPERATION = "save";

    private final String entityNumber;

    private String operationNumber = DEFAULT_OPERATION;

    protected AbstractOperateWebApi(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setOperationNumber(String operationNumber) {
        this.operationNumber = operationNumber;
    }

    /**
     * 对数据执行操作；成功时 data 为成功的主键列表，失败时 message 为错误信息
     */
    public ApiResult execute(DynamicObject[] dataEntities) {
        OperationResult result = Operations.execute(entityNumber, operationNumber, dataEntities, OperateOption.create());
        if (result.isSuccess()) {
            return ApiResult.success(new ArrayList<>(result.getSuccessPkIds()));
        }
        List<String> messages = new ArrayList<>();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            messages.add(info.getMessage());
        }
        ApiResult apiResult = ApiResult.fail(messages.isEmpty() ? result.getMessage() : String.join("; ", messages));
        apiResult.setData(new ArrayList<>(result.getSuccessPkIds()));
        return apiResult;
    }
}
