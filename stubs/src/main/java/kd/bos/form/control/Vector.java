/* 平台替身（stand-in）：矢量图标控件（可点击）；点击见 Control.fireClick()。 */
package kd.bos.form.control;

/**
 * 矢量图标
 */
public class Vector extends Control {
}
