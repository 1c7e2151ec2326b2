/*
 * 平台替身（stand-in）：后台任务基类。项目的任务继承它：
 *   public void execute(RequestContext requestContext, Map<String, Object> params)  执行任务；
 *   setResultData(Map<String, Object> data)  交回结果数据。
 * kd.bos.host.Jobs 在进度界面打开时实例化任务类（需无参构造）并执行，结果数据转成 JSON 放进 TaskInfo.data。
 * params 是作业参数经 JSON 往返后的值：整数可能是 Integer 或 Long，请按 Number / String 读取。
 */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;

/**
 * 后台任务基类
 */
public abstract class AbstractTask {

    private Map<String, Object> resultData;

    /**
     * 执行任务
     *
     * @param requestContext 执行用户的请求上下文
     * @param params         作业参数
     */
    public abstract void execute(RequestContext requestContext, Map<String, Object> params);

    /**
     * 交回任务结果数据
     */
    protected void setResultData(Map<String, Object> data) {
        this.resultData = data;
    }

    public Map<String, Object> getResultData() {
        return resultData;
    }
}
