/*
 * For every saved initialization scheme, collects the primary keys of the task items enabled in
 * any of its groups. It then deletes the scheme's completion records whose item id is not among
 * them. Removed items are absent from the collections and disabled items are skipped, so both lose
 * their records while enabled items keep theirs.
 */
package kd.tsc.recru.business.application.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 初始化方案保存操作：随方案一起保存时，清空已删除或已禁用任务项的完成记录（方案编辑页的确认提示所说的“保存时清空”）。
 */
public class InitSchemeSaveOp extends AbstractOperationServicePlugIn {

    private static final String MARK_RECORD = "recru_schememark_record";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        HRBaseServiceHelper markRecordHelper = new HRBaseServiceHelper(MARK_RECORD);
        for (DynamicObject scheme : e.getDataEntities()) {
            List<Object> enabledItemIds = new ArrayList<>();
            for (DynamicObject group : scheme.getDynamicObjectCollection("itemgroup")) {
                for (DynamicObject item : group.getDynamicObjectCollection("recru_initentry_items")) {
                    if (item.getBoolean("itemenabled")) {
                        enabledItemIds.add(item.getPkValue());
                    }
                }
            }
            // The scheme condition limits the delete to this scheme's own records.
            QFilter filter = new QFilter("initialscheme", "=", scheme.getPkValue())
                    .and(new QFilter("initialschemeentryid", "not in", enabledItemIds));
            markRecordHelper.deleteByFilter(filter.toArray());
        }
    }
}
