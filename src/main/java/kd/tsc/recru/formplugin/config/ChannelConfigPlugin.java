/*
 * Prepares the channel configuration form after its data is bound, and guards its save. After
 * binding, afterBindData makes the form read-only when the parent page's cache marks it as opened
 * from a hyperlink, copies the name and number into display labels and toggles the enabled and
 * disabled indicators. It then calls setComboItemList, which narrows the "utility" and "scene"
 * dropdowns by channel type. beforeDoOperation acts only on save and cancels it when either of
 * those dropdown fields is empty.
 */
package kd.tsc.recru.formplugin.config;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.recru.business.infra.util.ChannelConfigUtil;

/**
 * @Description:渠道配置元数据插件
 */
public class ChannelConfigPlugin extends AbstractFormPlugin {

    /**
     * Runs after the model is filled, so the values read here are the record's values. The parent
     * view is needed only for the hyperlink flag, and without a parent the method returns before
     * any label, indicator or dropdown is set.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView parentView = getView().getParentView();
        if(null == parentView){
            return;
        }
        IPageCache pageCache = parentView.getPageCache();
        // The flag is read from the parent's page cache under the parent page id plus
        // "_hyperLinkClick". Only the exact string "1" locks the "fs_baseinfo" panel and hides the
        // save button; any other value, or null, leaves the form editable.
        String fromLinkClick = pageCache.get(parentView.getPageId() + "_hyperLinkClick");
        if("1".equals(fromLinkClick)) {
            getView().setEnable(false, "fs_baseinfo");
            getView().setVisible(false, "bar_save");
        }

        Label label = getControl("namelabel");
        // Uses the name in the current locale. When the entity has no name, the label keeps
        // whatever text its metadata gives it.
        ILocaleString nameLocal = getModel().getDataEntity(true).getLocaleString("name");
        if (null != nameLocal){
            label.setText(nameLocal.getLocaleValue());
        }

        Label numberLabel = getControl("numberLabel");
        // A null number leaves the label untouched instead of showing the text "null".
        if (getModel().getValue("number") != null) {
            numberLabel.setText(getModel().getValue("number").toString());
        }

        // Exactly one of the two indicators is visible: "1" shows "ena" and hides "disa", and any
        // other value, including null, does the reverse.
        Object enable = getModel().getValue("enable");
        getView().setVisible("1".equals(enable),"ena");
        getView().setVisible(!"1".equals(enable),"disa");

        // Called last, so the narrowing uses the channel type that was just bound.
        setComboItemList();
    }

    /**
     * 根据渠道类型，设置不同的" 适用场景"、"适用功能"取值范围
     */
    private void setComboItemList(){
        // With no channel type there is no narrowing: both dropdowns keep their metadata options
        // and "url" and "downloadcount" stay enabled.
        Object channelType = getModel().getValue("channeltype");
        if(null == channelType){
            return;
        }

        ComboEdit utility = getControl("utility");
        List<ComboItem> utilityItems = new ArrayList<>();
        ComboEdit scene = getControl("scene");
        List<ComboItem> sceneItems = new ArrayList<>();
        // Each case replaces the options of both dropdowns and passes the same list to
        // selectedStore. For example, type "B" leaves "utility" with only item C and "scene" with
        // only the external item. Types "C", "D" and "E" build identical lists: utility items A
        // and B, and the external scene item. Any other type falls to default and changes nothing.
        switch (channelType.toString()){
            //内部渠道
            case "A":
                // Only types "A" and "B" disable "url" and "downloadcount"; the other types leave
                // those fields as they are.
                getView().setEnable(false, "url", "downloadcount");
                utilityItems.add(ChannelConfigUtil.getInstance().utilityComboItemA());
                utilityItems.add(ChannelConfigUtil.getInstance().utilityComboItemC());
                utility.setComboItems(utilityItems);
                utility.selectedStore(utilityItems);
                sceneItems.add(ChannelConfigUtil.getInstance().innerComboItem());
                scene.setComboItems(sceneItems);
                scene.selectedStore(sceneItems);
                break;
            //外部渠道
            case "B":
                getView().setEnable(false, "url", "downloadcount");
                utilityItems.add(ChannelConfigUtil.getInstance().utilityComboItemC());
                utility.setComboItems(utilityItems);
                utility.selectedStore(utilityItems);
                sceneItems.add(ChannelConfigUtil.getInstance().extComboItem());
                scene.setComboItems(sceneItems);
                scene.selectedStore(sceneItems);
                break;
            case  "C":
                utilityItems.add(ChannelConfigUtil.getInstance().utilityComboItemA());
                utilityItems.add(ChannelConfigUtil.getInstance().utilityComboItemB());
                utility.setComboItems(utilityItems);
                utility.selectedStore(utilityItems);
                sceneItems.add(ChannelConfigUtil.getInstance().extComboItem());
                scene.setComboItems(sceneItems);
                scene.selectedStore(sceneItems);
                break;
            case  "D":
                utilityItems.add(ChannelConfigUtil.getInstance().utilityComboItemA());
                utilityItems.add(ChannelConfigUtil.getInstance().utilityComboItemB());
                utility.setComboItems(utilityItems);
                utility.selectedStore(utilityItems);
                sceneItems.add(ChannelConfigUtil.getInstance().extComboItem());
                scene.setComboItems(sceneItems);
                scene.selectedStore(sceneItems);
                break;
            case  "E":
                utilityItems.add(ChannelConfigUtil.getInstance().utilityComboItemA());
                utilityItems.add(ChannelConfigUtil.getInstance().utilityComboItemB());
                utility.setComboItems(utilityItems);
                utility.selectedStore(utilityItems);
                sceneItems.add(ChannelConfigUtil.getInstance().extComboItem());
                scene.setComboItems(sceneItems);
                scene.selectedStore(sceneItems);
                break;
            default:break;
        }

    }

    /**
     * Acts on save only. The two checks are independent, so with both fields empty the user sees
     * two error notifications. The save is cancelled as soon as either check fails.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        final String operateKey = operate.getOperateKey();
        if ("save".equals(operateKey)) {
            Object scene = getModel().getValue("scene");
            if(null == scene){
                this.getView().showErrorNotification(ResManager.loadKDString("适用场景不允许为空",  "ChannelConfigPlugin_0", "tsc-recru-formplugin"));
                args.setCancel(true);
            }
            Object utility = getModel().getValue("utility");
            if(null == utility){
                this.getView().showErrorNotification(ResManager.loadKDString("适用功能不允许为空",  "ChannelConfigPlugin_1", "tsc-recru-formplugin"));
                args.setCancel(true);
            }
        }
    }


}
