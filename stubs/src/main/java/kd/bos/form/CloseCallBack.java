/* 平台替身（stand-in）：子表单关闭回调；关闭时回到登记它的插件的 closedCallBack。 */
package kd.bos.form;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 关闭回调
 */
public class CloseCallBack {

    private final AbstractFormPlugin plugin;

    private final String actionId;

    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    /** 登记回调的插件（不参与序列化）。 */
    @JSONField(serialize = false)
    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
