/* 平台替身（stand-in）：分录行点击事件，按调用方用法写成。 */
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * 分录行点击事件；source 为分录表格控件
 */
public class RowClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public RowClickEvent(Object source) {
        super(source);
    }
}
