/* 平台替身（stand-in）：作业信息（执行的任务类、参数）；随 JobFormInfo 序列化，kd.bos.host.Jobs 读 taskClassname 与 params。 */
package kd.bos.schedule.api;

import java.util.Map;

/**
 * 作业信息
 */
public class JobInfo {

    private String id;

    private String appId;

    private String name;

    private JobType jobType;

    private long runByUserId;

    private String taskClassname;

    private Map<String, Object> params;

    public void setId(String id) {
        this.id = id;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    /**
     * 作业多语言名称（本替身与 name 相同）
     */
    public String getlName() {
        return name;
    }

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    public void setRunByUserId(long runByUserId) {
        this.runByUserId = runByUserId;
    }

    public String getTaskClassname() {
        return taskClassname;
    }

    public void setTaskClassname(String taskClassname) {
        this.taskClassname = taskClassname;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
