/*
 * Fills the "vectormodel" dropdown with the embedding models returned by AIKnowledgeService each
 * time the form binds data. Each map's "name" becomes the display text and its "number" the stored
 * value. Only the options are replaced; the field's value is not set here.
 */
package kd.tsc.recru.formplugin.config;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.recru.business.infra.aiplatform.AIKnowledgeService;

/**
 * AI基础库配置插件
 */
public class KnowledgeConfigPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        List<ComboItem> comboList = new ArrayList<>();
        AIKnowledgeService.getInstance().getEmbeddingModel().forEach(map -> {
            String name = map.get("name");
            String number = map.get("number");
            comboList.add(new ComboItem(new LocaleString(name), number));
        });
        ComboEdit comboEdit = this.getView().getControl("vectormodel");
        comboEdit.setComboItems(comboList);
    }
}
