/*
 * Drives a form that edits an initialization scheme made of step rows in the itemgroup card entry,
 * each holding task-item rows in recru_initentry_items. Clicks on the page-parameter and
 * judgement-basis fields open modal sub-forms, and their results come back through closedCallBack
 * into the current item row. Before operations run, checks guard enable, disable, preview and
 * save. When a delete or disable touches rows that have completion records in
 * recru_schememark_record, the operation is cancelled and the row indexes are cached in the page
 * cache. The change itself happens only after the user confirms in confirmCallBack. The inititem
 * F7 is redirected to a form tree list filtered by form metadata and the run-mode blacklists.
 */
package kd.tsc.recru.formplugin.init;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

import org.apache.commons.lang.StringUtils;

/**
 * Registers itself as the F7 listener for inititem, so beforeF7Select below runs before that
 * base-data picker opens.
 */
public class InitSchemeFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Key of the outer card entry of steps; its current row index is the parent index passed in
     * every two-level getValue and setValue here.
     */
    private static final String KEY_ITEM_GROUP = "itemgroup";

    /**
     * Key of the task-item entry nested under each step row; an index into it only addresses an
     * item together with the current step row.
     */
    private static final String KEY_INIT_ITEMS = "recru_initentry_items";

    /**
     * Length limit applied in receiveCondition to the description and basis fields; the full
     * condition text goes only into datajudgebasisdesc_tag.
     */
    private static final int BASIS_DESC_MAX = 254;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both are field controls whose clicks arrive in click() and open modal sub-forms.
        this.addClickListeners("pageparam", "datajudgebasis");

        BasedataEdit initItem = this.getView().getControl("inititem");
        initItem.addBeforeF7SelectListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String controlKey = control.getKey();
        // Both indexes are read up front; rowIndex counts within the step at parentIndex, so the
        // pair addresses one task item.
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_INIT_ITEMS);
        int parentIndex = this.getModel().getEntryCurrentRowIndex(KEY_ITEM_GROUP);
        if ("pageparam".equals(controlKey)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("recru_pageparam");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // With a selected item, its model type and form number go to the sub-form; without
            // one, only a single-space model type is sent and no form number.
            DynamicObject initItem = (DynamicObject)this.getModel().getValue("inititem", rowIndex, parentIndex);
            if (initItem != null) {
                String modelType = initItem.getString("modeltype");
                String formNum = initItem.getString("number");
                formShowParameter.setCustomParam("modeltype", modelType);
                formShowParameter.setCustomParam("formnumber", formNum);
            }else {
                formShowParameter.setCustomParam("modeltype", " ");
            }
            // The row's existing page parameters are passed along, and the edited result returns
            // through the pageParamCallBack action id.
            formShowParameter.setCustomParam("entrypageparams", this.getModel().getValue("pageparam", rowIndex, parentIndex));
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "pageParamCallBack"));
            this.getView().showForm(formShowParameter);
        }else if ("datajudgebasis".equals(controlKey)) {
            DynamicObject initItem = (DynamicObject)this.getModel().getValue("inititem", rowIndex, parentIndex);
            String initItemNumber = null == initItem ? " " : initItem.getString("number");
            // The full condition kept in the hidden tag field, not the truncated description, is
            // sent as conditionJson, so editing starts from the complete condition.
            String conditionJson = (String)this.getModel().getValue("datajudgebasisdesc_tag", rowIndex, parentIndex);
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("recru_data_judgebasis");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCustomParam("initItemNumber", initItemNumber);
            formShowParameter.setCustomParam("conditionJson", conditionJson);
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "dataJudgeBasisCallBack"));
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A bizapp id passed by the caller presets the business app of a new scheme; when absent,
        // the field keeps its default.
        Object bizAppId = this.getView().getFormShowParameter().getCustomParam("bizapp");
        if (bizAppId != null) {
            this.getModel().setValue("bizapp", bizAppId);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        // Preset schemes get the whole content panel disabled, so they can be viewed but not
        // edited.
        boolean isSysPreset = dynamicObject.getBoolean("issyspreset");
        this.getView().setEnable(!isSysPreset, new String[]{"conentpanel"});

        CardEntry cardEntry = this.getControl(KEY_ITEM_GROUP);
        // Selecting step row 0 makes it current, so the entry-index lookups in the other handlers
        // have a step to work on right after loading.
        cardEntry.selectRows(new int[]{0}, 0);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Only the first change in the set is read, and the indexes come from the current rows, so
        // the change is treated as belonging to the selected item.
        Object newValue = e.getChangeSet()[0].getNewValue();
        int parentIndex = this.getModel().getEntryCurrentRowIndex(KEY_ITEM_GROUP);
        int itemIndex = this.getModel().getEntryCurrentRowIndex(KEY_INIT_ITEMS);
        // Choosing another form invalidates the page parameters and the judgement basis tied to
        // the old form, so all of them are cleared.
        if (StringUtils.equals(key, "inititem")) {
            this.getModel().setValue("pageparam", null, itemIndex, parentIndex);
            deleteRowDataJudgeBasisInfo(parentIndex, itemIndex);
        }

        // Blanking the basis text also clears its description and the full condition in the tag,
        // keeping the three fields in step.
        if (StringUtils.equals(key, "datajudgebasis") && StringUtils.isBlank((String)newValue)) {
            this.getModel().setValue("datajudgebasisdesc", null, itemIndex, parentIndex);
            this.getModel().setValue("datajudgebasisdesc_tag", null, itemIndex, parentIndex);
        }
    }

    /**
     * Clears the visible basis, its description and the full condition tag of one item row,
     * addressed by step row and item row.
     */
    private void deleteRowDataJudgeBasisInfo(int parentIndex, int itemIndex) {
        this.getModel().setValue("datajudgebasis", null, itemIndex, parentIndex);
        this.getModel().setValue("datajudgebasisdesc", null, itemIndex, parentIndex);
        this.getModel().setValue("datajudgebasisdesc_tag", null, itemIndex, parentIndex);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof AbstractOperate) {
            AbstractOperate operate = (AbstractOperate)args.getSource();
            String opKey = operate.getOperateKey();
            // Each branch may cancel the operation. Deletes and disables that hit completion
            // records are cancelled here and redone in confirmCallBack after the user agrees.
            if ("deletegroup".equals(opKey)) {
                // 删除步骤，步骤下对应的任务项有完成记录，则提示是否确认删除
                beforeDeleteStep(args);
            }else if ("deleteconfig".equals(opKey)) {
                // 删除步骤下部分任务项时，任务项有完成记录，则提示是否确认删除
                beforeItemsOpTaskItem(args, true);
            }else if ("preview".equals(opKey)) {
                // Preview needs a saved scheme: the number is looked up in recru_initscheme, and
                // an unsaved scheme stops here with a tip.
                Object schemeNumber = this.getModel().getValue("number");
                boolean exists = QueryServiceHelper.exists("recru_initscheme", new QFilter("number", "=", schemeNumber).toArray());
                if (!exists) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先保存方案",
                            "InitSchemeFormPlugin_3", "tsc-recru-formplugin", new Object[0]));
                    args.setCancel(true);
                }
            }else if ("itemenable".equals(opKey)) {
                // The operation is cancelled when any selected row is already enabled;
                // enableOperateCheck shows its own message.
                if (enableOperateCheck(true)) {
                    args.setCancel(true);
                }
            }else if ("itemdisenable".equals(opKey)) {
                if (enableOperateCheck(false)) {
                    args.setCancel(true);
                    // Returning here avoids a second prompt, because the completion-record check
                    // only runs after the state check has passed.
                    return;
                }
                 // 禁用时如果任务项有完成记录，则提示是否确认禁用
                beforeItemsOpTaskItem(args, false);
            } else if ("save".equals(opKey)) {
                beforeSave(args);
            }
        }
    }

    /**
     * 保存前需要校验是否存在启用的任务项，不能全部都禁用
     */
    private void beforeSave(BeforeDoOperationEventArgs args) {
        // Starts true and turns false at the first enabled item. The break ends only that step's
        // loop; later steps are still scanned but cannot set the flag back.
        boolean isAllDisEnable = true;
        // Every step's items are scanned. A scheme with no items at all also counts as all
        // disabled, so its save is refused.
        DynamicObjectCollection schemeGroups = this.getModel().getDataEntity(true).getDynamicObjectCollection(KEY_ITEM_GROUP);
        for (DynamicObject schemeGroup : schemeGroups) {
            DynamicObjectCollection schemeItems = schemeGroup.getDynamicObjectCollection(KEY_INIT_ITEMS);
            for (DynamicObject schemeItem : schemeItems) {
                boolean isEnable = schemeItem.getBoolean("itemenabled");
                if (isEnable) {
                    isAllDisEnable = false;
                    break;
                }
            }
        }
        if (isAllDisEnable) {
            this.getView().showTipNotification(ResManager.loadKDString("保存失败，所有任务均已被禁用，请至少开启一个任务项。",
                "InitSchemeFormPlugin_4", "tsc-recru-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    /**
     * Returns true when the operation must be cancelled, meaning some selected row already has
     * itemenabled equal to the target state. For example, enabling when rows 0 and 2 are already
     * enabled collects 1 and 3 as one-based row numbers for the message.
     */
    private boolean enableOperateCheck(boolean isEnable) {
        int groupIndex = this.getModel().getEntryCurrentRowIndex(KEY_ITEM_GROUP);
        int[] itemsEntrySelectRows = getItemsEntrySelectRows();
        List<Integer> showTipRow = new ArrayList<>(10);
        for (int itemsEntrySelectRow : itemsEntrySelectRows) {
            // The cast unboxes the field value, so every selected row must hold a Boolean here.
            boolean itemEnabled = (Boolean) this.getModel().getValue("itemenabled", itemsEntrySelectRow, groupIndex);
            if (isEnable == itemEnabled) {
                // 当前状态无法操作，进行提示
                showTipRow.add(itemsEntrySelectRow + 1);
            }
        }

        if (showTipRow.isEmpty()) {
            return false;
        }

        String status = isEnable ? ResManager.loadKDString("启用", "InitSchemeFormPlugin_5",
                "tsc-recru-formplugin", new Object[0]) : ResManager.loadKDString("禁用",
                "InitSchemeFormPlugin_6", "tsc-recru-formplugin", new Object[0]);
        // Arrays.toString gives a bracketed list such as [1, 3] for %1$s, and the localized state
        // word fills %2$s.
        String tip = String.format(ResManager.loadKDString("第%1$s行已经为%2$s状态，请重新选择",
                "InitSchemeFormPlugin_7", "tsc-recru-formplugin", new Object[0]), Arrays.toString(showTipRow.toArray()), status);
        getView().showConfirm(tip, MessageBoxOptions.OK);
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {
        super.afterDoOperation(event);
        String opKey = event.getOperateKey();
        // Each follow-up runs only when the operation reports success. For enable and disable,
        // itemenabled is written on the selected rows only at this point.
        if ("preview".equals(opKey) && event.getOperationResult().isSuccess()) {
            this.openGuidePreviewForm();
        }else if ("itemenable".equals(opKey) && event.getOperationResult().isSuccess()) {
            setItemsEnable(true);
        } else if (StringUtils.equals("itemdisenable", opKey) && event.getOperationResult().isSuccess()) {
            setItemsEnable(false);
        } else if ("save".equals(opKey) && event.getOperationResult().isSuccess()) {
            // 保存成功后，控制页面为查看态
            this.getView().setStatus(OperationStatus.VIEW);
        }
    }

    /**
     * 批量设置选中的任务项启用/禁用状态
     */
    private void setItemsEnable(boolean enable) {
        // The rows selected at call time are used, so the selection must still match the one
        // checked before the operation.
        int[] itemsEntrySelectRows = getItemsEntrySelectRows();
        int groupIndex = this.getModel().getEntryCurrentRowIndex(KEY_ITEM_GROUP);
        for (int itemsEntrySelectRow : itemsEntrySelectRows) {
            this.getModel().setValue("itemenabled", enable, itemsEntrySelectRow, groupIndex);
        }
    }

    /**
     * 打开预览页面
     */
    private void openGuidePreviewForm(){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("recru_initguide_preview");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The preview tab receives the scheme's primary key; preview was only allowed once the
        // number existed in recru_initscheme.
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        showParameter.setCustomParam("initSchemeId", pkValue);
        showParameter.setCustomParam("preview","preview");
        this.getView().showForm(showParameter);
    }

    private void beforeDeleteStep(BeforeDoOperationEventArgs args) {
        int stepRow = this.getModel().getEntryCurrentRowIndex(KEY_ITEM_GROUP);
        DynamicObjectCollection stepEntries = this.getModel().getEntryEntity(KEY_ITEM_GROUP);
        DynamicObject step = stepEntries.get(stepRow);
        // A missing row, or a primary key of 0, means the step was never saved, so it has no
        // completion records and the delete goes ahead without a prompt.
        if (step == null || Long.valueOf(0L).equals(step.getPkValue())) {
            return;
        }
        DynamicObjectCollection taskEntries = step.getDynamicObjectCollection(KEY_INIT_ITEMS);
        // The primary keys of all items in the step form the lookup list; a step with no items is
        // deleted without a prompt.
        List<Object> taskEntryIds = taskEntries.stream()
                .map(DataEntityBase::getPkValue)
                .collect(Collectors.toList());
        if (taskEntryIds.isEmpty()) {
            return;
        }

        // 判断该步骤下的任务项是否有完成记录
        boolean existsComplete = QueryServiceHelper.exists("recru_schememark_record",
                new QFilter("initialschemeentryid.detailid", "in", taskEntryIds).toArray());
        if (existsComplete) {
            // The platform delete is cancelled. The step index is kept in the page cache so that
            // confirmCallBack can delete the same step after Yes.
            args.setCancel(true);
            // 缓存当前删除的步骤索引
            this.getView().getPageCache().put("cacheDeleteStep", String.valueOf(stepRow));
            String tips = String.format(ResManager.loadKDString("“%s”步骤下已有任务标记完成，" +
                            "删除步骤项将在保存时清空所有相关任务项的完成记录，请确认是否继续删除",
                    "InitSchemeFormPlugin_8", "tsc-recru-formplugin", new Object[0]), step.getString("stepname"));
            this.getView().showConfirm(tips, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("stepDeleteConfirm", this));
        }
    }

    private void beforeItemsOpTaskItem(BeforeDoOperationEventArgs args, boolean isDelete) {
        int stepRow = this.getModel().getEntryCurrentRowIndex(KEY_ITEM_GROUP);
        int[] selectRows = getItemsEntrySelectRows();
        List<Object> taskEntryIds = new ArrayList<>(8);
        StringBuilder itemsName = new StringBuilder();
        for (int index : selectRows) {
            DynamicObject taskItem = this.getModel().getEntryRowEntity(KEY_INIT_ITEMS, index, stepRow);
            // Only selected items that are already saved are collected; rows with a key of 0 are
            // skipped, and if none remain the operation runs without a prompt.
            if (null == taskItem || taskItem.getPkValue().equals(0L)) {
                continue;
            }
            taskEntryIds.add(taskItem.getPkValue());
            String itemName = ((OrmLocaleValue)this.getModel().getValue("itemname", index, stepRow)).getLocaleValue();
            // Names are joined with a trailing comma, e.g. A,B, which is trimmed to A,B before
            // being shown.
            itemsName.append(itemName).append(',');
        }
        if (taskEntryIds.isEmpty()) {
            return;
        }
        // 判断是否有完成记录，有则提示是否确认操作
        boolean existsComplete = QueryServiceHelper.exists("recru_schememark_record",
                new QFilter("initialschemeentryid.detailid", "in", taskEntryIds).toArray());
        if (existsComplete) {
            itemsName.deleteCharAt(itemsName.lastIndexOf(","));
            args.setCancel(true);
            // 缓存当前选中的任务项索引
            this.getView().getPageCache().put("cacheDeleteTask", JSON.toJSONString(selectRows));
            String opName = isDelete ?
                    ResManager.loadKDString("删除", "InitSchemeFormPlugin_9", "tsc-recru-formplugin", new Object[0]) :
                    ResManager.loadKDString("禁用", "InitSchemeFormPlugin_6", "tsc-recru-formplugin", new Object[0]);
            String tips = String.format(ResManager.loadKDString(
                    "“%1$s”任务已经标记完成，%2$s任务项将在保存时清空该任务项完成记录，请确认是否继续%3$s",
                    "InitSchemeFormPlugin_10", "tsc-recru-formplugin", new Object[0]), itemsName, opName, opName);
            // The suffix picks the callback: taskDeleteConfirmdelete deletes the cached rows, and
            // taskDeleteConfirmenable disables the current selection.
            String opSuffix = isDelete ? "delete" : "enable";
            this.getView().showConfirm(tips, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("taskDeleteConfirm" + opSuffix, this));
        }
    }

    private int[] getItemsEntrySelectRows() {
        // The selection is read from the item grid control, which shows the items of the current
        // step.
        EntryGrid entryGrid = this.getView().getControl(KEY_INIT_ITEMS);
        return entryGrid.getSelectRows();
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        // Delete runs only after Yes, with the option variable ignorerefentityids set to
        // recru_progressunit for that delete operation.
        if (StringUtils.equals("deleteConfirm", callBackId)
                && e.getResult() == MessageBoxResult.Yes) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("ignorerefentityids", "recru_progressunit");
            this.getView().invokeOperation("delete", option);
        } else if (StringUtils.equals("stepDeleteConfirm", callBackId)) {
            if (e.getResult() == MessageBoxResult.Yes) {
                // Reads the step index stored by beforeDeleteStep. The cache entry is emptied
                // afterwards whatever the answer, so a stale index is never reused.
                String cachedDeleteStepStr = this.getPageCache().get("cacheDeleteStep");
                int stepIndex = Integer.parseInt(cachedDeleteStepStr);
                this.getModel().deleteEntryRow(KEY_ITEM_GROUP, stepIndex);
            }
            this.getView().getPageCache().put("cacheDeleteStep", "");
        } else if (StringUtils.equals("taskDeleteConfirmdelete", callBackId)) {
            if (e.getResult() == MessageBoxResult.Yes) {
                String cachedDeleteTaskStr = this.getPageCache().get("cacheDeleteTask");
                // The parsed elements are cast to Integer one by one, and the rows are then
                // removed from the item entry in a single call.
                JSONArray taskIndexes = JSON.parseArray(cachedDeleteTaskStr);
                int[] indexes = new int[taskIndexes.size()];
                for (int i = 0; i < taskIndexes.size(); i++) {
                    indexes[i] = (Integer)taskIndexes.get(i);
                }
                this.getModel().deleteEntryRows(KEY_INIT_ITEMS, indexes);
            }
            this.getView().getPageCache().put("cacheDeleteTask", "");
        } else if (StringUtils.equals("taskDeleteConfirmenable", callBackId)
            && e.getResult() == MessageBoxResult.Yes) {
            // The disable operation was cancelled earlier, so confirming sets itemenabled to false
            // directly on the rows selected now; nothing was cached for this case.
            setItemsEnable(false);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        // A sub-form closed without return data leaves the field untouched; otherwise the returned
        // value is written to pageparam.
        if (null != returnData && "pageParamCallBack".equals(actionId)) {
            this.getModel().setValue("pageparam", returnData);
        } else if (StringUtils.equals("dataJudgeBasisCallBack", actionId) && returnData != null) {
            this.receiveCondition(returnData.toString());
        }
    }

    private void receiveCondition(String conditionJson) {
        // Blank results are ignored. A 300-character condition is stored whole in
        // datajudgebasisdesc_tag, while the description and the basis get its first 254
        // characters.
        if (StringUtils.isNotBlank(conditionJson)) {
            String limitString = conditionJson;
            if (conditionJson.length() > BASIS_DESC_MAX) {
                limitString = conditionJson.substring(0, BASIS_DESC_MAX);
            }
            // The values go to the item row that is current when the sub-form closes.
            int row = this.getModel().getEntryCurrentRowIndex(KEY_INIT_ITEMS);
            this.getModel().setValue("datajudgebasisdesc_tag", conditionJson, row);
            this.getModel().setValue("datajudgebasisdesc", limitString, row);
            // The basis is set last. Its change event sees non-blank text, so propertyChanged
            // leaves the description and tag just written in place.
            this.getModel().setValue("datajudgebasis", limitString, row);
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent evt) {
        if (StringUtils.equals("inititem", evt.getProperty().getName())) {
            //平台过滤
            // 显示标准表单，非草稿表单
            final QFilter[] masterIdFilter = new QFilter("masterid", "=", "null").or("masterid", "=", " ").toArray();
            final List<Object> ids = QueryServiceHelper.queryPrimaryKeys("bos_formmeta", masterIdFilter, null, -1);
            final QFilter idFilter = new QFilter("id", "in", ids);
            QFilter appBlackFilter = null;
            Map<String, String> appBlacklist = RunModeServiceHelper.getAppBlacklist();
            // An empty blacklist leaves its filter null, so the array passed below can hold null
            // entries.
            if (!appBlacklist.isEmpty()) {
                appBlackFilter = new QFilter("id", "in", appBlacklist.keySet());
            }

            QFilter cloudBlackFilter = null;
            Map<String, String> cloudBlacklist = RunModeServiceHelper.getCloudBlacklist();
            if (!cloudBlacklist.isEmpty()) {
                cloudBlackFilter = new QFilter("bizcloud", "in", cloudBlacklist.keySet());
            }
            final QFilter[] blackListFilter = {appBlackFilter, cloudBlackFilter};
            // Apps matched by the blacklist filters are mapped to their form metadata ids, and
            // those forms are then excluded; with both blacklists empty no app is excluded.
            final List<Object> appBlackListId = appBlackFilter == null && cloudBlackFilter == null ? new ArrayList<>() : QueryServiceHelper.queryPrimaryKeys(
                    "bos_devportal_bizapp", blackListFilter, null, -1);
            final QFilter blackIdsFilter = new QFilter("bizappid", "in", appBlackListId);
            final List<Object> formMetaId = QueryServiceHelper.queryPrimaryKeys("bos_formmeta",
                    blackIdsFilter.toArray(), null, -1);
            final QFilter blackFormIdFilter = new QFilter("id", "not in", formMetaId);
            // The event's show parameter is a list parameter. It is switched to
            // bos_devp_formtreelistf7, gets both filters on its list, and has onlyvisible and
            // onlydeployed set to false.
            final ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(idFilter);
            showParameter.getListFilterParameter().getQFilters().add(blackFormIdFilter);
            showParameter.setCustomParam("onlyvisible", false);
            showParameter.setCustomParam("onlydeployed", false);
            showParameter.setFormId("bos_devp_formtreelistf7");
        }
    }
}
