/* 平台替身（stand-in）：数据表格绑定数据监听。 */
package kd.bos.form.control.grid.events;

/**
 * 数据表格绑定数据监听
 */
public interface DataGridBindDataListener {

    void dataGridBindData(DataGridBindDataEvent e);
}
