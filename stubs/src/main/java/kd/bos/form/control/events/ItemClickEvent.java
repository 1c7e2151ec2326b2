/* 平台替身（stand-in）：工具栏项点击事件，按调用方用法写成。 */
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * 工具栏项点击事件
 */
public class ItemClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String itemKey;

    public ItemClickEvent(Object source, String itemKey) {
        super(source);
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return itemKey;
    }
}
