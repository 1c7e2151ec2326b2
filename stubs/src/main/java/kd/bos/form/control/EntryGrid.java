/*
 * 平台替身（stand-in）：分录表格控件；控件标识即分录标识。保存选中行、焦点行、隐藏的操作列项。
 * Driver 调用：
 *   selectRows(rows, focusRow)          选中行（非空时同时把模型的当前分录行设为焦点行）；
 *   fireRowClick(row)                   点击一行：焦点行与模型当前行设为 row，触发 entryRowClick；
 *   fireHyperLinkClick(fieldName, row)  点击超链接单元格：焦点行与模型当前行设为 row，触发 hyperLinkClick。
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

/**
 * 分录表格
 */
public class EntryGrid extends AbstractGrid {

    private int[] selectRows = new int[0];

    private int focusRow = -1;

    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();

    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    /** 操作列标识 -> 行 -> 隐藏的操作项 */
    private final Map<String, Map<Integer, List<String>>> hiddenOperateItems = new HashMap<>();

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int[] rows, int focusRow) {
        this.selectRows = rows == null ? new int[0] : rows.clone();
        this.focusRow = focusRow;
        if (this.selectRows.length > 0) {
            setModelCurrentRow(focusRow);
        }
    }

    public EntryState getEntryState() {
        return new EntryState(focusRow);
    }

    public void hideOperateItems(String operationColumnKey, int row, List<String> operateItemKeys) {
        hiddenOperateItems.computeIfAbsent(operationColumnKey, k -> new HashMap<>())
                .computeIfAbsent(row, k -> new ArrayList<>()).addAll(operateItemKeys);
    }

    public List<String> getHiddenOperateItems(String operationColumnKey, int row) {
        return hiddenOperateItems.getOrDefault(operationColumnKey, new HashMap<>()).getOrDefault(row, new ArrayList<>());
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    /**
     * Driver：点击一行
     */
    public void fireRowClick(int row) {
        focusRow = row;
        setModelCurrentRow(row);
        RowClickEvent evt = new RowClickEvent(this);
        for (RowClickEventListener listener : new ArrayList<>(rowClickListeners)) {
            listener.entryRowClick(evt);
        }
    }

    /**
     * Driver：点击一行中的超链接单元格
     */
    public void fireHyperLinkClick(String fieldName, int row) {
        focusRow = row;
        setModelCurrentRow(row);
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldName, row);
        for (HyperLinkClickListener listener : new ArrayList<>(hyperListeners)) {
            listener.hyperLinkClick(evt);
        }
    }

    private void setModelCurrentRow(int row) {
        if (getView() != null && row >= 0) {
            getView().getModel().setEntryCurrentRowIndex(getKey(), row);
        }
    }

    /**
     * 分录状态：焦点行
     */
    public static class EntryState {

        private final int focusRow;

        public EntryState(int focusRow) {
            this.focusRow = focusRow;
        }

        public int getFocusRow() {
            return focusRow;
        }
    }
}
