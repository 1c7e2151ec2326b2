/* 平台替身（stand-in）：分录行点击监听，按调用方用法写成。 */
package kd.bos.form.control.events;

/**
 * 分录行点击监听
 */
public interface RowClickEventListener {

    default void entryRowClick(RowClickEvent evt) {
    }
}
