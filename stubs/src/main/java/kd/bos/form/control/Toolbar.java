/* 平台替身（stand-in）：工具栏控件；工具栏项点击见 Control.fireItemClick(itemKey, operationKey)。 */
package kd.bos.form.control;

/**
 * 工具栏
 */
public class Toolbar extends Control {
}
