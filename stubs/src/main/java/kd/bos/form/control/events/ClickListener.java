/* 平台替身（stand-in）：点击监听，按调用方用法写成。 */
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * 控件点击监听（按钮、标签、矢量图标、字段按钮）
 */
public interface ClickListener {

    /**
     * 控件被点击；evt.getSource() 为被点击的控件
     */
    default void click(EventObject evt) {
    }
}
