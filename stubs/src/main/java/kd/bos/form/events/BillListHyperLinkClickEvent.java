/* 平台替身（stand-in）：列表超链接点击事件，带被点击行。 */
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRow;

/**
 * 列表超链接点击事件
 */
public class BillListHyperLinkClickEvent extends HyperLinkClickEvent {

    private static final long serialVersionUID = 1L;

    private final transient ListSelectedRow currentRow;

    public BillListHyperLinkClickEvent(Object source, String fieldName, int rowIndex, ListSelectedRow currentRow) {
        super(source, fieldName, rowIndex);
        this.currentRow = currentRow;
    }

    public ListSelectedRow getCurrentRow() {
        return currentRow;
    }
}
