/*
 * 平台替身（stand-in）：控件基类，按调用方用法写成。
 * 控件保存客户端本应显示的状态（可见、可用），供 Driver 读回。
 * Driver 调用：fireClick() 触发点击监听（evt.getSource() 为本控件）；
 * fireItemClick(itemKey, operationKey) 触发工具栏项点击监听（工具栏与其中的项都可登记 itemClick 监听）。
 * 视图的客户端代理 invokeControlMethod(key, method, args) 转给 invokeClientMethod(method, args)，
 * 会改变服务端读回状态的方法（富文本 insertText、向导 setWizardStepsOptions）由子类处理。
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

/**
 * 控件基类
 */
public class Control {

    private String key;

    private IFormView view;

    private boolean visible = true;

    private boolean enable = true;

    private final List<ClickListener> clickListeners = new ArrayList<>();

    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    /** 客户端方法调用记录：每项为 [方法名, 参数...] */
    private final List<List<Object>> clientCalls = new ArrayList<>();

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

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    /**
     * Driver：点击工具栏项（source 为本控件）
     */
    public void fireItemClick(String itemKey, String operationKey) {
        ItemClickEvent evt = new ItemClickEvent(this, itemKey, operationKey);
        for (ItemClickListener listener : new ArrayList<>(itemClickListeners)) {
            listener.itemClick(evt);
        }
    }

    /**
     * 客户端方法调用：记录下来；子类处理会改变状态的方法
     */
    public void invokeClientMethod(String methodName, Object... args) {
        List<Object> call = new ArrayList<>();
        call.add(methodName);
        if (args != null) {
            call.addAll(Arrays.asList(args));
        }
        clientCalls.add(call);
    }

}
