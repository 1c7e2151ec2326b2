/* 平台替身（stand-in）：确认框按钮组合，按调用方用法写成。 */
package kd.bos.form;

/**
 * 确认框按钮组合
 */
public enum MessageBoxOptions {
    OK,
    OKCancel
}
