/* 平台替身（stand-in）：作业类型。 */
package kd.bos.schedule.api;

/**
 * 作业类型
 */
public enum JobType {
    /** 实时作业：打开进度界面即执行 */
    REALTIME
}
