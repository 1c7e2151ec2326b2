/* 平台替身（stand-in）：按钮控件；点击见 Control.fireClick()。 */
package kd.bos.form.control;

/**
 * 按钮
 */
public class Button extends Control {
}
