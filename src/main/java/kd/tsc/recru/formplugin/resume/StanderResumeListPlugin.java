/*
 * Handles the labelbtn toolbar button on the standard-resume list. The selected ids are loaded
 * from recru_standardresume with their own id and their linked resume id, and the loaded objects
 * are passed to ResumeService.labelStanderResume in one call, followed by a completion message.
 * Without a selection only a tip is shown.
 */
package kd.tsc.recru.formplugin.resume;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.domain.resume.ResumeService;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * @Desc 标准简历 列表插件
 */
public class StanderResumeListPlugin extends AbstractListPlugin{

    public static final int INITIAL_CAPACITY = 10;

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case "labelbtn":
                labelStanderResume();
                break;
            default:
                break;

        }
    }

    /**
     * 标注简历数据
     */
    private void labelStanderResume() {
        // An empty or null selection shows a tip and returns, so the service is never called.
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        if (selectedRows == null || selectedRows.isEmpty()) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先勾选数据", "StanderResumeListPlugin_0", "tsc-recru-formplugin"));
            return;
        }
        List<Long> standerIdList = new ArrayList<>(INITIAL_CAPACITY);
        for (ListSelectedRow selectedRow : selectedRows) {
            if (selectedRow == null) {
                continue;
            }
            standerIdList.add((Long) selectedRow.getPrimaryKeyValue());
        }
        List<DynamicObject> standerResumeList = new ArrayList<>(INITIAL_CAPACITY);
        HRBaseServiceHelper standardResumeHelper = new HRBaseServiceHelper("recru_standardresume");
        QFilter filter = new QFilter("id", "in", standerIdList);
        // Only id and resume.id are loaded, so the service receives objects that carry just those
        // two properties; ids not found in the table are left out of the result.
        DynamicObject[] standerDys = standardResumeHelper.query("id,resume.id", new QFilter[] {filter});
        for (DynamicObject standerDy : standerDys) {
            if (standerDy == null) {
                continue;
            }
            standerResumeList.add(standerDy);
        }
        // 业务方法
        new ResumeService().labelStanderResume(standerResumeList);
        // The message appears whenever the service returns without an exception, however many rows
        // were found.
        this.getView().showSuccessNotification(
                ResManager.loadKDString("处理完成", "StanderResumeListPlugin_1", "tsc-recru-formplugin"));
    }
}
