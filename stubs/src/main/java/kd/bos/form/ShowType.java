/* 平台替身（stand-in）：表单打开方式，按调用方用法写成。 */
package kd.bos.form;

/**
 * 表单打开方式
 */
public enum ShowType {
    Modal,
    MainNewTabPage
}
