/* 平台替身（stand-in）：取控件事件；元数据没有的控件由插件给出。 */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.Control;

/**
 * 取控件事件
 */
public class OnGetControlArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String key;

    private transient Control control;

    public OnGetControlArgs(Object source, String key) {
        super(source);
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
    }
}
