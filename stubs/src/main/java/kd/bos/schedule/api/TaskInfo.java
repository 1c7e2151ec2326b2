/* 平台替身（stand-in）：任务执行信息；data 为任务交回的结果数据（JSON 字符串）。 */
package kd.bos.schedule.api;

/**
 * 任务执行信息
 */
public class TaskInfo {

    private String id;

    private String jobId;

    private String status;

    private int progress;

    private String data;

    private String desc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
