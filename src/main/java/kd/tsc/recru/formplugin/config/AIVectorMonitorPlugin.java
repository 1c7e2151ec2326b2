/*
 * Fits the AI vector monitor form to the record type before data is bound. A person record shows
 * the resume number field and captions the name field as the candidate name. Any other record
 * shows the position number and captions it as the position name.
 */
package kd.tsc.recru.formplugin.config;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.FieldEdit;

/**
 * AI向量监控页面
 */
public class AIVectorMonitorPlugin extends AbstractBasePlugIn {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setName();
    }

    /**
     * 动态设置名称
     */
    private void setName() {
        Object type = this.getModel().getValue("type");
        FieldEdit nameField = this.getControl("name");
        LocaleString nameCaption;
        // Any value other than person, including null, falls to the position branch.
        if ("person".equals(type)) {
            this.getView().setVisible(true, new String[]{"stdrsmnumber"});
            this.getView().setVisible(false, new String[]{"positionnumber"});
            nameCaption = ResManager.getLocaleString("候选人名称", "AIVectorMonitorPlugin_0", "tsc-recru-formplugin");
        } else {
            this.getView().setVisible(false, new String[]{"stdrsmnumber"});
            this.getView().setVisible(true, new String[]{"positionnumber"});
            nameCaption = ResManager.getLocaleString("职位名称", "AIVectorMonitorPlugin_1", "tsc-recru-formplugin");
        }
        nameField.setCaption(nameCaption);
    }

}
