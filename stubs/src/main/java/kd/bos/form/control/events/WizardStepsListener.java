/* 平台替身（stand-in）：向导步骤监听，按调用方用法写成。 */
package kd.bos.form.control.events;

/**
 * 向导步骤切换监听
 */
public interface WizardStepsListener {

    void update(StepEvent e);
}
