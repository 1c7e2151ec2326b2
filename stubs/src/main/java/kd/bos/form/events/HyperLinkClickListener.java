/* 平台替身（stand-in）：超链接点击监听，按调用方用法写成。 */
package kd.bos.form.events;

/**
 * 超链接点击监听
 */
public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent evt);
}
