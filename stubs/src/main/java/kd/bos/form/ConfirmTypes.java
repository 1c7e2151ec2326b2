/* 平台替身（stand-in）：确认框类型，按调用方用法写成。 */
package kd.bos.form;

/**
 * 确认框类型
 */
public enum ConfirmTypes {
    Default
}
