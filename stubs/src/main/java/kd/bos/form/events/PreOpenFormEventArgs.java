/* 平台替身（stand-in）：表单打开前事件；取消则不打开，取消信息留在视图上。 */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

/**
 * 表单打开前事件
 */
public class PreOpenFormEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient FormShowParameter formShowParameter;

    private boolean cancel;

    private String cancelMessage;

    public PreOpenFormEventArgs(Object source, FormShowParameter formShowParameter) {
        super(source);
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
