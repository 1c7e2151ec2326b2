/*
 * Supplies the dropdown choices for two base-data columns of the resume batch-import template when
 * the template is downloaded. The download event hands over a map from column key to allowed
 * names. The listener fills the resume source column from every enabled resume channel. It fills
 * the distribution column only from enabled channels the current user created. Each list comes
 * from a fresh query at download time.
 */
package kd.tsc.recru.formplugin.airecruit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.BeforeDownloadImportTemplateEvent;
import kd.bos.form.plugin.ImportTemplateListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 简历导入模板插件
 */
public class ResumeImportTemplatePlugin implements ImportTemplateListener {
    private static final Log LOG = LogFactory.getLog(ResumeImportTemplatePlugin.class);
    /**
     * This is only the starting size of the name lists; they grow past it when more records come
     * back.
     */
    public static final int INIT_CAPACITY = 16;

    @Override
    public void beforeSetBaseData(BeforeDownloadImportTemplateEvent evt) {
        ImportTemplateListener.super.beforeSetBaseData(evt);

        // 获取批量导入模板中基础资料的下拉数据
        Map<String, List<String>> baseDataDropDownValues = evt.getBaseDataDropDownValues();

        // 资源渠道设置下拉列表
        addResChannelDrawDown(baseDataDropDownValues);

        // 下发渠道设置下拉列表
        addDistributeChannel(baseDataDropDownValues);
    }

    /**
     * 下发渠道设置下拉列表
     */
    private static void addDistributeChannel(Map<String, List<String>> baseDataDropDownValues) {
        List<String> channelNameList = new ArrayList<>(INIT_CAPACITY);
        long currentUserId = UserServiceHelper.getCurrentUserId();
        QFilter filter = new QFilter("enable", "=", "1");
        // Only channels the current user created are offered, so two users who download the
        // template can get different lists.
        filter.and(new QFilter("creator", "=", currentUserId));
        HRBaseServiceHelper channelHelper = new HRBaseServiceHelper("recru_channel");
        DynamicObject[] channelDys = channelHelper.query("id,number,name", new QFilter[] {filter});
        for (DynamicObject channelDy : channelDys) {
            // Null rows are skipped, but duplicate names are kept, so the dropdown may list the
            // same name twice.
            if (channelDy != null) {
                channelNameList.add(channelDy.getString("name"));
            }
        }
        // put replaces any list already held under this key, and with no matching channels the
        // column gets an empty list.
        baseDataDropDownValues.put("districhannel", channelNameList);
    }

    /**
     * 简历来源下拉列表
     */
    private void addResChannelDrawDown(Map<String, List<String>> baseDataDropDownValues) {
        List<String> resChannelList = new ArrayList<>(INIT_CAPACITY);
        // Unlike the distribution list, resume sources are not limited by creator, so every user
        // sees all enabled sources.
        QFilter filter = new QFilter("enable", "=", "1");
        HRBaseServiceHelper resChannelHelper = new HRBaseServiceHelper("recru_reschannel");
        DynamicObject[] channelDys = resChannelHelper.query("id,number,name", new QFilter[] {filter});
        for (DynamicObject channelDy : channelDys) {
            if (channelDy != null) {
                resChannelList.add(channelDy.getString("name"));
            }
        }
        baseDataDropDownValues.put("reschannel", resChannelList);
    }
}
