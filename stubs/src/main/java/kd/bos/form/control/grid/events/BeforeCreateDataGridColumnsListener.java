/* 平台替身（stand-in）：数据表格建列前监听。 */
package kd.bos.form.control.grid.events;

/**
 * 数据表格建列前监听
 */
public interface BeforeCreateDataGridColumnsListener {

    void beforeCreateDataGridColumns(BeforeCreateDataGridColumnsEvent event);
}
