/*
 * 平台替身（stand-in）：作业进度界面 sch_taskprogress 的宿主部分。
 * Jobs.run(FormShowParameter) 从自定义参数 sch_clientjobinfo（JobFormInfo 的 JSON）取出作业，
 * 实例化任务类（kd.bos.schedule.executor.AbstractTask 的子类）并以作业参数执行，
 * 返回进度界面关闭时交回的数据：taskend = "true"，taskinfo = TaskInfo 的 JSON（data 为任务交回数据的 JSON）。
 * 任务抛出异常时记错误日志，TaskInfo 的 data 为空。
 */
package kd.bos.host;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

/**
 * 作业执行
 */
public final class Jobs {

    private static final Log LOG = LogFactory.getLog(Jobs.class);

    private static final String JOB_INFO_PARAM = "sch_clientjobinfo";

    private Jobs() {
    }

    /**
     * 执行进度界面参数里的作业，返回界面关闭时交回的数据
     */
    public static Map<String, Object> run(FormShowParameter parameter) {
        String jobFormInfo = (String) parameter.getCustomParams().get(JOB_INFO_PARAM);
        JSONObject jobInfo = JSON.parseObject(jobFormInfo).getJSONObject("jobInfo");
        String taskClassname = jobInfo.getString("taskClassname");
        Map<String, Object> params = jobInfo.getJSONObject("params");
        if (params == null) {
            params = new HashMap<>(16);
        }
        TaskInfo taskInfo = new TaskInfo();
        try {
            AbstractTask task = (AbstractTask) Class.forName(taskClassname).newInstance();
            task.execute(RequestContext.get(), params);
            if (task.getResultData() != null) {
                taskInfo.setData(JSON.toJSONString(task.getResultData()));
            }
        } catch (Exception e) {
            LOG.error("job task {} failed", taskClassname, e);
        }
        Map<String, Object> returnData = new HashMap<>(4);
        returnData.put("taskend", "true");
        returnData.put("taskinfo", SerializationUtils.toJsonString(taskInfo));
        return returnData;
    }
}
