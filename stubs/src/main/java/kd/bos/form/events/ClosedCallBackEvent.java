/* 平台替身（stand-in）：子表单关闭回调事件，带子表单返回的数据。 */
package kd.bos.form.events;

import java.util.EventObject;

/**
 * 子表单关闭回调事件
 */
public class ClosedCallBackEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String actionId;

    private final transient Object returnData;

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
