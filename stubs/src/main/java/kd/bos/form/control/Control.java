/*
 * 平台替身（stand-in）：控件基类，按调用方用法写成。
 * 控件保存客户端本应显示的状态（可见、可用），供 Driver 读回。
 * Driver 调用：fireClick() 触发点击监听（evt.getSource() 为本控件）；
 * 视图的客户端代理 invokeControlMethod(key, method, args) 转给 invokeClientMethod(method, args)，
 * 会改变服务端读回状态的方法（富文本 insertText、向导 setWizardStepsOptions）由子类处理。
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

/**
 * 控件基类
 */
public class Control {

    private String key;

    private IFormView view;

    private boolean visible = true;

    private boolean enable = true;

    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /**
     * Driver：点击本控件
     */
    public void fireClick() {
        EventObject evt = new EventObject(this);
        for (ClickListener listener : new ArrayList<>(clickListeners)) {
            listener.click(evt);
        }
    }

    /**
     * 客户端方法调用（视图已记入 ClientLog.clientCalls）；子类处理会改变状态的方法
     */
    public void invokeClientMethod(String methodName, Object... args) {
    }

}
