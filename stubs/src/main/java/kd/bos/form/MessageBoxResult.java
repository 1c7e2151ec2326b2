/* 平台替身（stand-in）：确认框的回答，由 Driver.answer 给出。 */
package kd.bos.form;

/**
 * 确认框结果（确定为 Yes）
 */
public enum MessageBoxResult {
    Yes,
    No
}
