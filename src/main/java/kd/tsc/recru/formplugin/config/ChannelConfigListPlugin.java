/*
 * List plugin for the current user's channel configurations. On the first filter in a page it
 * copies the default channels to the user, then limits the list to records the user created,
 * sorted by index. The scene and utility columns show names looked up from their stored keys. A
 * hyperlink click opens the channel in a new tab and sets a page-cache flag, which a successful
 * modify clears. Disabling is refused when any selected channel has channeltype B.
 */
package kd.tsc.recru.formplugin.config;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.tsc.recru.business.domain.channel.ChannelService;
import kd.tsc.recru.business.infra.util.ChannelConfigUtil;
import kd.tsc.recru.business.infra.util.HRStringUtils;

public class ChannelConfigListPlugin extends AbstractListPlugin {

    private static final String SCENE = "scene";
    private static final String UTILITY = "utility";

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        DynamicObject rowData = e.getRowData();
        // Only the displayed text changes; the row keeps its stored key, and columns other than
        // scene and utility are left as they are.
        if (SCENE.equals(fieldKey)) {
            String scene = rowData.getString("scene");
            String name = ChannelConfigUtil.getInstance().getByKey(scene);
            e.setFormatValue(name);
        }
        if (UTILITY.equals(fieldKey)) {
            String utility = rowData.getString("utility");
            String name = ChannelConfigUtil.getInstance().getByKey(utility);
            e.setFormatValue(name);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // 过滤当前用户的配置
        long currUserId = RequestContext.get().getCurrUserId();
        IPageCache pageCache = this.getView().getPageCache();
        // The flag is kept per page id, so the copy from defaults runs once for each opened list
        // page rather than on every refresh or filter change.
        String cache = pageCache.get(this.getView().getPageId() + "_filter");
        if (HRStringUtils.isBlank(cache)) {
            ChannelService.copyChannelFromDefault(currUserId);
            pageCache.put(this.getView().getPageId() + "_filter",  "1");
        }
        // Records created by other users are never listed.
        QFilter qFilter = new QFilter("creator", "=", currUserId);
        e.setOrderBy("index");
        e.setCustomQFilters(Lists.newArrayList(qFilter));
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // The default open is cancelled so the channel opens as a bill in a new main tab instead.
        args.setCancel(true);
        BillShowParameter billShowParameter = new BillShowParameter();

        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        // The bill opened is the first selected row's, and with no selection the click does
        // nothing.
        if (CollectionUtils.isEmpty(selectedRows)) {
            return;
        }
        Object primaryKeyValue = selectedRows.get(0).getPrimaryKeyValue();
        billShowParameter.setPkId(primaryKeyValue);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setFormId("recru_channel");

        // 存入缓存值
        IPageCache pageCache = this.getView().getPageCache();
        // Marks under pageId_hyperLinkClick that the channel form was opened from a hyperlink; a
        // successful modify resets it to 0.
        pageCache.put(this.getView().getPageId() + "_hyperLinkClick",  "1");

        this.getView().showForm(billShowParameter);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Only a successful modify resets the flag, and only when a row is still selected.
        if (null != operationResult && operationResult.isSuccess() && "modify".equals(operateKey)) {
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            if (CollectionUtils.isEmpty(selectedRows)) {
                return;
            }

            // 存入缓存值
            IPageCache pageCache = this.getView().getPageCache();
            pageCache.put(this.getView().getPageId() + "_hyperLinkClick", "0");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("disable".equals(operateKey)) {
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            // Channels are loaded for all selected ids so their types can be checked.
            List<Object> selectIdList = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            DynamicObject[] channels = ChannelService.getChannels(selectIdList);
            // If no channels come back, disabling proceeds.
            if (channels == null || channels.length == 0) {
                return;
            }

            List<String> channelTypeList = Arrays.stream(channels).map(dynamicObject -> dynamicObject.getString("channeltype")).collect(Collectors.toList());
            // One type B channel among the selection cancels the whole disable, not just that row.
            if (channelTypeList.contains("B")) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("金蝶AI HR·外部人才库不可禁用。", "ChannelConfigListPlugin_0", "tsc-recru-formplugin"));
            }
        }
    }
}
