/* 平台替身（stand-in）：自定义控件事件，按调用方用法写成。 */
package kd.bos.form.events;

import java.util.EventObject;

/**
 * 自定义控件事件
 */
public class CustomEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String eventName;

    private final String eventArgs;

    public CustomEventArgs(Object source, String eventName, String eventArgs) {
        super(source);
        this.eventName = eventName;
        this.eventArgs = eventArgs;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventArgs() {
        return eventArgs;
    }
}
