/* 平台替身（stand-in）：数据表格行构造器。 */
package kd.bos.form.control.grid;

/**
 * 数据表格行构造器
 */
public class DataGridRowBuilder {

    public DataGridRow buildRow() {
        return new DataGridRow();
    }
}
