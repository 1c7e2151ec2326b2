/* 平台替身（stand-in）：操作执行前事件；source 为操作（AbstractOperate）。 */
package kd.bos.form.events;

import java.util.EventObject;

/**
 * 操作执行前事件，可取消
 */
public class BeforeDoOperationEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
