/* 平台替身（stand-in）：向导步骤切换事件，按调用方用法写成。 */
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * 向导步骤切换事件；value 为用户选中的步骤下标
 */
public class StepEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int value;

    public StepEvent(Object source, int value) {
        super(source);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
