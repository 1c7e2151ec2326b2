/*
 * 平台替身（stand-in）：卡片分录控件；除分录表格的状态外，保存每张卡片内子控件的可见性。
 * Driver 读回：isChildVisible(row, childKey)（未设置过的子控件按可见）。
 */
package kd.bos.form.cardentry;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.EntryGrid;

/**
 * 卡片分录
 */
public class CardEntry extends EntryGrid {

    /** 行 -> 子控件标识 -> 可见 */
    private final Map<Integer, Map<String, Boolean>> childVisible = new HashMap<>();

    public void setChildVisible(boolean visible, int row, String... keys) {
        Map<String, Boolean> rowMap = childVisible.computeIfAbsent(row, k -> new HashMap<>());
        for (String key : keys) {
            rowMap.put(key, visible);
        }
    }

    public boolean isChildVisible(int row, String childKey) {
        return childVisible.getOrDefault(row, new HashMap<>()).getOrDefault(childKey, Boolean.TRUE);
    }
}
