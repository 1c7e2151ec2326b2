/* 平台替身（stand-in）：确认框回调；Driver.answer 时回到插件的 confirmCallBack。 */
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 确认框回调
 */
public class ConfirmCallBackListener {

    private final String callBackId;

    private final AbstractFormPlugin plugin;

    public ConfirmCallBackListener(String callBackId, AbstractFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }
}
