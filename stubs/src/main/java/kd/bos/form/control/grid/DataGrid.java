/*
 * 平台替身（stand-in）：数据表格控件（数据不来自模型，由插件在绑定时给出）。
 * 视图在 afterBindData 之后（或 Driver 需要时）调用 bindData()：先触发建列前事件，
 * 再触发绑定数据事件，插件 setData 的行保存下来。Driver 读回：getData()（每行一个 Map）。
 */
package kd.bos.form.control.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.grid.events.BeforeCreateDataGridColumnsEvent;
import kd.bos.form.control.grid.events.BeforeCreateDataGridColumnsListener;
import kd.bos.form.control.grid.events.DataGridBindDataEvent;
import kd.bos.form.control.grid.events.DataGridBindDataListener;

/**
 * 数据表格
 */
public class DataGrid extends Control {

    private final List<BeforeCreateDataGridColumnsListener> columnsListeners = new ArrayList<>();

    private final List<DataGridBindDataListener> bindDataListeners = new ArrayList<>();

    private List<Object> data = new ArrayList<>();

    public void addBeforeCreateDataGridColumnsListener(BeforeCreateDataGridColumnsListener listener) {
        columnsListeners.add(listener);
    }

    public void addBindDataListener(DataGridBindDataListener listener) {
        bindDataListeners.add(listener);
    }

    /**
     * 视图或 Driver：建列并绑定数据
     */
    public void bindData() {
        BeforeCreateDataGridColumnsEvent columnsEvent = new BeforeCreateDataGridColumnsEvent(this);
        for (BeforeCreateDataGridColumnsListener listener : new ArrayList<>(columnsListeners)) {
            listener.beforeCreateDataGridColumns(columnsEvent);
        }
        DataGridBindDataEvent bindEvent = new DataGridBindDataEvent(this);
        for (DataGridBindDataListener listener : new ArrayList<>(bindDataListeners)) {
            listener.dataGridBindData(bindEvent);
        }
        if (bindEvent.getData() != null) {
            data = new ArrayList<>(bindEvent.getData());
        }
    }

    public List<Object> getData() {
        return data;
    }
}
