/* 平台替身（stand-in）：下拉字段控件；保存下拉项供 Driver 读回（未设置时为 null）。 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉字段
 */
public class ComboEdit extends FieldEdit {

    private List<ComboItem> comboItems;

    public void setComboItems(List<ComboItem> items) {
        this.comboItems = new ArrayList<>(items);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    /**
     * 设置可选择的下拉项范围（本替身只保存 setComboItems 给的下拉项）
     */
    public void selectedStore(List<ComboItem> items) {
    }
}
