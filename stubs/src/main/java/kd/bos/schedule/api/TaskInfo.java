/* 平台替身（stand-in）：任务执行信息；data 为任务交回的结果数据（JSON 字符串）。 */
package kd.bos.schedule.api;

/**
 * 任务执行信息
 */
public class TaskInfo {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
