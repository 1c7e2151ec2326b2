/*
 * Drives the email message template form. It shows clickable labels for the template variables of
 * the chosen push scene and notify method, and a click inserts that variable into the email rich
 * text editor. updateMsgTempVariablesLabel builds label metadata through createLabelShowPanel and
 * createLabel and pushes it into "variablepanel". onGetControl then supplies a clickable Vector
 * for each label key, so click can map the label back to a variable. The editor text is copied to
 * and from the "emailrichtextfd_tag" field on load, after each insertion and before save, keeping
 * the field and the editor in step.
 */
package kd.tsc.recru.formplugin.config;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Vector;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.tsc.recru.business.domain.message.MsgTemplateEntityService;

/**
 * 消息模板变量标签插件
 */
public class MsgTemplatePlugin extends AbstractFormPlugin {
    /**
     * 消息模板数据填充
     */
    @Override
    public void afterBindData(EventObject e) {
        //更新消息模板变量标签
        updateMsgTempVariablesLabel();

        //加载富文本框数据
        loadRichText();
    }

    /**
     * 界面属性值改变(监听通知场景和通知方式)
     *
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // Only these two fields decide which variables apply, so changes to other fields leave the
        // panel alone.
        if (propertyName.equals("pushscene") || propertyName.equals("notifymethod")) {
            //更新消息模板变量标签
            updateMsgTempVariablesLabel();
        }
    }

    /**
     * @desc: 在操作之前进行当前请求的相关属性设置
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        final String key = operate.getOperateKey();
        // 保存前将富文本框内容保存到标识为"emailrichtextfd_tag"的字段中
        if (key.equalsIgnoreCase("save")) {
            RichTextEditor emailRichText = this.getView().getControl("emailrichtext");
            // Copies the editor text into the bound field just before saving, so the saved record
            // carries the editor's current content.
            this.getModel().setValue("emailrichtextfd_tag", emailRichText.getText());
        }
    }

    /**
     * 动态创建标签
     */
    public void onGetControl(OnGetControlArgs args) {
        String key = args.getKey();
        // Any control key starting with "label" gets a Vector with this plugin registered as its
        // click listener. This matches the keys built by createLabel, which are "label" plus the
        // id from constructLabelMap.
        if (key.startsWith("label")) {
            final Vector vector = new Vector();
            vector.setKey(key);
            vector.setView(this.getView());
            vector.addClickListener(this);
            args.setControl(vector);
        }
    }

    /**
     * 动态标签点击事件
     */
    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Nothing happens without a push scene, because the variable lookup needs its id.
        DynamicObject msgPushSceneDyn = this.getModel().getDataEntity().getDynamicObject("pushscene");
        if (msgPushSceneDyn != null) {
            long msgPushSceneId = msgPushSceneDyn.getLong("id");
            if (key.startsWith("labelemail_")) {
                // Splitting with limit 2 keeps underscores inside the field name:
                // "labelemail_start_time" gives "labelemail" and "start_time". "start_time" is
                // then looked up for the current scene.
                String[] split = key.split("_", 2);
                if (split.length == 2) {
                    // 邮箱渠道 获取变量名称
                    MsgTemplateEntityService msgTemplateEntityService = new MsgTemplateEntityService();
                    DynamicObject variable = msgTemplateEntityService.queryVariablesNameByField(split[1], msgPushSceneId);
                    // If no variable matches the field name, the click inserts nothing.
                    if (variable != null) {
                        setRichTextClickLabel(variable.getString("name"));
                    }
                }
            }
        }
    }

    /**
     * 更新消息模板变量标签
     */
    private void updateMsgTempVariablesLabel() {
        DynamicObject msgPushSceneDy = this.getModel().getDataEntity().getDynamicObject("pushscene");
        DynamicObject notifyMethodDy = this.getModel().getDataEntity().getDynamicObject("notifymethod");
        // Both the scene and the method are required; if either is missing, the panel is emptied.
        if (msgPushSceneDy != null && notifyMethodDy != null) {
            long msgPushSceneId = msgPushSceneDy.getLong("id");
            long notifyMethodId = notifyMethodDy.getLong("id");
            MsgTemplateEntityService msgTemplateEntityService = new MsgTemplateEntityService();
            DynamicObject[] msgTempVariables = msgTemplateEntityService.queryVariables(msgPushSceneId, notifyMethodId);
            // When the query returns no variables, the panel is emptied.
            if (msgTempVariables != null && msgTempVariables.length > 0) {
                List<Map<String, String>> msgTempVariablesList = new ArrayList<>(10);
                for (DynamicObject msgTempVariable : msgTempVariables) {
                    // Every variable gets the "email_" prefix. This gives label keys of
                    // "labelemail_" plus the field name, which is the form click expects.
                    msgTempVariablesList.add(constructLabelMap(msgTempVariable, "email_"));
                }
                HashMap<String, Object> paramMap = Maps.newHashMap();
                // Only the "items" of the generated panel metadata are sent, and they become the
                // new items of "variablepanel".
                paramMap.put("items", createLabelShowPanel(msgTempVariablesList).createControl().get("items"));
                this.getView().updateControlMetadata("variablepanel", paramMap);
            } else {
                clearMsgTempVariablesLabelData(this.getView(), "variablepanel");
            }
        } else {
            clearMsgTempVariablesLabelData(this.getView(), "variablepanel");
        }
    }

    /**
     * 加载富文本框数据
     */
    private void loadRichText() {
        RichTextEditor emailRichText = this.getView().getControl("emailrichtext");
        //返回标识为emailrichtextfd_tag的实体对象的字符串
        String emailRichTextString = this.getModel().getDataEntity().getString("emailrichtextfd_tag");
        // Restores the editor from the stored field, the reverse of the copy made on save.
        emailRichText.setText(emailRichTextString);
    }

    /**
     * Turns one variable record into the id and name map that createLabelShowPanel reads. For
     * example, fieldname "x" with prefix "email_" gives id "email_x".
     */
    public Map<String, String> constructLabelMap(DynamicObject dynamicObject, String variablesPrefix) {
        Map<String, String> labelMap = Maps.newHashMap();
        labelMap.put("id", variablesPrefix + dynamicObject.getString("fieldname"));
        labelMap.put("name", dynamicObject.getString("name"));
        return labelMap;
    }

    /**
     * 清理消息模板变量标签
     */
    public static void clearMsgTempVariablesLabelData(IFormView iFormView, String flexName) {
        HashMap<String, Object> paramMap = Maps.newHashMap();
        List<Map<String, String>> labelBOList = new ArrayList<>(16);
        // An empty list produces a panel with no items, which clears the labels shown in the
        // target panel.
        paramMap.put("items", createLabelShowPanel(labelBOList).createControl().get("items"));
        iFormView.updateControlMetadata(flexName, paramMap);
    }

    /**
     * 创建消息模板变量动态标签组件
     */
    public static FlexPanelAp createLabelShowPanel(List<Map<String, String>> labelBOList) {
        // The key "labelkey" belongs only to this temporary container; callers use just its items.
        FlexPanelAp labelShowPanelAp = new FlexPanelAp();
        labelShowPanelAp.setKey("labelkey");
        for (Map<String, String> labelBO : labelBOList) {
            LabelAp label = createLabel(labelBO.get("name"), labelBO.get("id"));
            labelShowPanelAp.getItems().add(label);
        }
        return labelShowPanelAp;
    }

    /**
     * 创建一个动态Label
     */
    public static LabelAp createLabel(String labelName, String labelTagObjId) {
        // The key must start with "label" for onGetControl to wrap it in a clickable control.
        LabelAp labelAp = new LabelAp();
        // 标签key
        labelAp.setKey("label" + labelTagObjId);
        // 置标签上显示的标签名称
        LocaleString localeString = new LocaleString(labelName);
        labelAp.setName(localeString);
        // 设置字体颜色
        labelAp.setForeColor("#0E5FD8");
        // 设置字体大小
        labelAp.setFontSize(14);
        // 设置标签的样式
        Style style = new Style();
        Margin margin = new Margin();
        // 设置margin-right的距离
        margin.setRight("20px");
        style.setMargin(margin);
        labelAp.setStyle(style);
        // 设置标签可点击,设置为true时将为文字增加类似超链接的虚 下划线样式
        labelAp.setClickable(true);
        return labelAp;
    }

    /**
     * 设置富文本框中的消息模板变量标签
     */
    private void setRichTextClickLabel(String variateName) {
        // Wraps the name in braces, so "name" becomes "{name}", and inserts it into the editor
        // through the client proxy. The editor text is then copied into the bound field.
        String variableValue = "{" + variateName + "}";
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod("emailrichtext", "insertText", variableValue);
        // 获取富文本框中的内容并赋值到标识为"emailrichtextfd_tag" 的字段中去
        RichTextEditor emailRichText = this.getView().getControl("emailrichtext");
        String text = emailRichText.getText();
        this.getModel().setValue("emailrichtextfd_tag", text);
    }

}
