/* 平台替身（stand-in）：数据表格绑定数据事件；插件用行构造器造行并 setData。 */
package kd.bos.form.control.grid.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.grid.DataGridRowBuilder;

/**
 * 数据表格绑定数据事件
 */
public class DataGridBindDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final DataGridRowBuilder dataGridRowBuilder = new DataGridRowBuilder();

    private List<Object> data;

    public DataGridBindDataEvent(Object source) {
        super(source);
    }

    public DataGridRowBuilder getDataGridRowBuilder() {
        return dataGridRowBuilder;
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }
}
