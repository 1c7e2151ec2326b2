/* 平台替身（stand-in）：工具栏项点击监听，按调用方用法写成。 */
package kd.bos.form.control.events;

/**
 * 工具栏项点击监听
 */
public interface ItemClickListener {

    default void itemClick(ItemClickEvent evt) {
    }
}
