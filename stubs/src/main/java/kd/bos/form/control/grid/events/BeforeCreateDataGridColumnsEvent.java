/* 平台替身（stand-in）：数据表格建列前事件。 */
package kd.bos.form.control.grid.events;

import java.util.EventObject;

/**
 * 数据表格建列前事件
 */
public class BeforeCreateDataGridColumnsEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public BeforeCreateDataGridColumnsEvent(Object source) {
        super(source);
    }
}
