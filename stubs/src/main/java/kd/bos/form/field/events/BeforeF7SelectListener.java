/* 平台替身（stand-in）：基础资料 F7 选择前监听。 */
package kd.bos.form.field.events;

/**
 * F7 选择前监听
 */
public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
