/* 平台替身（stand-in）：工具栏项点击事件，按调用方用法写成。 */
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * 工具栏项点击事件
 */
public class ItemClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String itemKey;

    private final String operationKey;

    public ItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source);
        this.itemKey = itemKey;
        this.operationKey = operationKey;
    }

    public String getItemKey() {
        return itemKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
