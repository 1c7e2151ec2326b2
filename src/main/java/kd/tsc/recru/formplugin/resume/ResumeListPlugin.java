/*
 * Drives the resume list page: it fills computed columns, sends toolbar buttons to upload,
 * download, contact update, condensed-resume update and profile generation, and opens the detail
 * page when a hyperlink is clicked. beforePackageData loads one map per resume on the current page
 * into resumePackageDataMap, and packageData then reads that map row by row, so the batch step
 * must run before each page's per-row formatting. Toolbar actions collect the selected primary
 * keys, open modal forms with the ids as a custom parameter and register callback ids that
 * closedCallBack or confirmCallBack match later. The data provider is wrapped so that createtime
 * is always among the list fields.
 */
package kd.tsc.recru.formplugin.resume;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.application.resume.ResumeApp;
import kd.tsc.recru.business.domain.resume.ResumeService;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.common.dto.ClientParseStatusEnum;
import kd.tsc.recru.common.enums.airecruit.agent.GenerationTypeEnum;

public class ResumeListPlugin extends AbstractListPlugin {


    /**
     * 上传简历回调事件
     */
    public static final String CLOSECALLBACK_UPLOADRESUME = "CLOSECALLBACK_UPLOADRESUME";

    /**
     * Callback id of the form opened by showUploadResumeV2; closedCallBack has no case for it, so
     * closing that form ends in the default branch.
     */
    public static final String CLOSECALLBACK_UPLOADRESUMEV2 = "CLOSECALLBACK_UPLOADRESUMEV2";

    public static final int INITIAL_CAPACITY = 16;

    /**
     * Per-page cache keyed by resume id; each value holds entries such as goodPoint, age and
     * maxEducation for packageData to read. beforePackageData replaces the whole map, so it only
     * covers the page being packaged.
     */
    private Map<Long, Map<String, Object>> resumePackageDataMap = new HashMap<>(INITIAL_CAPACITY);

    private static final Log LOG =LogFactory.getLog(ResumeListPlugin.class);

    /**
     * 更新联系方式返回事件
     */
    public static final String UPDATECONTACT_CLOSECALLBACK = "UPDATECONTACT_CLOSECALLBACK";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        super.beforePackageData(e);
        // 批量查询简历列表数据，避免在获取页面数据时进行逐条查询，提升性能
        DynamicObjectCollection pageDataColl = e.getPageData();
        // 如果为空，说明还未加载数据，无需处理
        if (pageDataColl != null) {
            //列表中所有的id
            List<Long> resumeIdList = new ArrayList<>(INITIAL_CAPACITY);
            // Null rows are skipped so one empty entry does not stop the batch; the ids keep page
            // order.
            for (DynamicObject pageDataDy : pageDataColl) {
                if (pageDataDy == null) {
                    continue;
                }
                long id = pageDataDy.getLong("id");
                resumeIdList.add(id);
            }
            // One service call for the whole page instead of one query per cell; the result
            // replaces the previous page's map.
            this.resumePackageDataMap = new ResumeService().getResumeListDataById(resumeIdList);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        Object source = e.getSource();
        // Only dynamic text columns are computed here; every other column keeps the value the
        // platform already packaged.
        if (source instanceof DynamicTextColumnDesc) {
            Map<String, Object> map;
            DynamicTextColumnDesc columnDesc = (DynamicTextColumnDesc) source;
            DynamicObject rowData = e.getRowData();
            //数据整合
            map = new HashMap<>(INITIAL_CAPACITY);
            // With no row data the map stays empty, so the switch below formats a null value
            // instead of reading the cache.
            if (rowData != null) {
                long resumeId = rowData.getLong("id");
                map = this.resumePackageDataMap.get(resumeId);
            }
            String key = columnDesc.getKey();
            // The column key chooses which cached entry is shown; for example, a column keyed
            // agefield shows the age string stored for that row's id. Unknown keys leave the cell
            // unchanged.
            switch (key) {
                case "aisummary":
                    //AI智能摘要
                    String goodPoint = (String) map.get("goodPoint");
                    e.setFormatValue(goodPoint);
                    break;
                case "agefield":
                    //年龄
                    String age = (String) map.get("age");
                    e.setFormatValue(age);
                    break;
                case "maxeducation":
                    //最高学历
                    e.setFormatValue(map.get("maxEducation"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Keys are toolbar button keys; a key that matches no case gets only the base class
        // handling.
        switch (itemKey) {
            case "uploadresumev2":
                // 上传简历
                checkAndShowUpload();
                break;
            case "downloadresume":
                //下载简历
                showDownLoadConfirm();
                break;
            case "updatecondensedresume":
                updateCondensedResume();
                break;
            case "updatecontact":
                //更新联系方式
                showUpdateContactForm();
                break;
            case "analysis_or_gen":
                // 简历数据分析
                handleAnalysisOrGen();
                break;

            default:
                break;
        }
    }
    /**
     * Of the selected resumes, only those whose structstatus in recru_resume equals "30" go to
     * generateTalentProfile, with an empty option map. The others are dropped without a message,
     * and no notification follows the call.
     */
    private void handleAnalysisOrGen() {
        ListSelectedRowCollection selectedRows = getSelectedRows();
        List<Long> resumeIdList = selectedRows.stream()
                .map(selectedRow -> (Long) selectedRow.getPrimaryKeyValue()).collect(Collectors.toList());
        HRBaseServiceHelper recruResume = new HRBaseServiceHelper("recru_resume");
        QFilter qFilter = new QFilter("id", "in", resumeIdList);
        qFilter.and(new QFilter("structstatus", "=", ResumeService.STRUCT_STATUS_FAIL));
        // The filter combines the id list with the status, so selecting ids 1, 2 and 3 where only
        // 2 has status "30" gives failResumes with id 2 alone.
        DynamicObject[] failResumes = recruResume.query("id, structstatus", qFilter.toArray());
        ResumeApp resumeApp = new ResumeApp();
        List<Long> failResumeIds = Arrays.stream(failResumes).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        resumeApp.generateTalentProfile(failResumeIds, new HashMap<>());
    }

    /**
     * With a selection, only the selected ids are updated and a success message follows. With no
     * selection, the user is asked to confirm first, and the update of all resumes happens later
     * in doAllResumeCondesedResume via confirmCallBack.
     */
    private void updateCondensedResume() {
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        if (selectedRows == null || selectedRows.isEmpty()) {
            this.getView().showConfirm(
                    ResManager.loadKDString("不建议更新全部简历数据，时间比较久，确定吗？", "ResumeListPlugin_5", "tsc-recru-formplugin")
                    , MessageBoxOptions.OKCancel, new ConfirmCallBackListener("updateCondensedResumeConfirm", this));
            // Returns at once because the confirmation is answered asynchronously; the work
            // continues in confirmCallBack under the id updateCondensedResumeConfirm.
            return;
        }
        List<Long> resumeIdList = new ArrayList<>(INITIAL_CAPACITY);
        for (ListSelectedRow selectedRow : selectedRows) {
            if (selectedRow == null) {
                continue;
            }
            Object pk = selectedRow.getPrimaryKeyValue();
            // Primary keys are cast to Long; a key of any other type throws ClassCastException
            // here.
            resumeIdList.add((Long) pk);
        }
        new ResumeService().updateCondensedResume(resumeIdList);
        this.getView().showSuccessNotification(ResManager.loadKDString("更新成功。", "ResumeListPlugin_6", "tsc-recru-formplugin"));
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // The callback id must equal the one given to ConfirmCallBackListener in
        // updateCondensedResume; if only one of them is renamed, the confirmation is silently
        // ignored.
        switch (callBackId) {
            case "updateCondensedResumeConfirm":
                doAllResumeCondesedResume(messageBoxClosedEvent);
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when the result is Yes; any other answer does nothing. It then queries every
     * resume whose clientparsestatus is FINISHED, regardless of what the list shows, and updates
     * them all in one service call.
     */
    private void doAllResumeCondesedResume(MessageBoxClosedEvent messageBoxClosedEvent) {
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if (result == MessageBoxResult.Yes) {
            QFilter filter = new QFilter("clientparsestatus", "=", ClientParseStatusEnum.FINISHED.getStatus());
            HRBaseServiceHelper resumeHelper = new HRBaseServiceHelper("recru_resume");
            DynamicObject[] resumeDys = resumeHelper.query("id", new QFilter[]{filter});
            List<Long> resumeIdList = new ArrayList<>(INITIAL_CAPACITY);
            for (DynamicObject resumeDy : resumeDys) {
                if (resumeDy == null) {
                    continue;
                }
                resumeIdList.add(resumeDy.getLong("id"));
            }
            new ResumeService().updateCondensedResume(resumeIdList);
            this.getView().showSuccessNotification(ResManager.loadKDString("更新成功。", "ResumeListPlugin_6", "tsc-recru-formplugin"));
        }
    }



    /**
     * Delegates directly to showUploadResumeV2 with no precondition.
     */
    private void checkAndShowUpload() {
        showUploadResumeV2();
    }

    /**
     * 更新联系方式表单
     */
    private void showUpdateContactForm() {
        // Without a selection a tip is shown and no form opens. Otherwise the ids go into the
        // modal form's resumeIdList parameter, which UpdateResumeContactPlugin passes on to its
        // operation; the registered callback id lets closedCallBack refresh the list on success.
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        if (selectedRows == null || selectedRows.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择数据。", "ResumeListPlugin_0", "tsc-recru-formplugin"));
            return;
        }
        List<Long> resumeIdList = new ArrayList<>(INITIAL_CAPACITY);
        for (ListSelectedRow selectedRow : selectedRows) {
            if (selectedRow == null) {
                continue;
            }
            Long primaryKeyValue = (Long) selectedRow.getPrimaryKeyValue();
            resumeIdList.add(primaryKeyValue);
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("recru_updateresumect");
        //弹窗
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        //来源列表界面
        formShowParameter.setCustomParam("resumeIdList", resumeIdList);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, UPDATECONTACT_CLOSECALLBACK));
        // 特殊字段有权限
        formShowParameter.setHasRight(true);
        this.getView().showForm(formShowParameter);
    }


    /**
     * No selection is needed or passed; the upload form opens as a modal in add-new status.
     */
    private void showUploadResumeV2() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("recru_uploadresumev2");
        CloseCallBack uploadSuccess = new CloseCallBack(this, CLOSECALLBACK_UPLOADRESUMEV2);
        showParameter.setCloseCallBack(uploadSuccess);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.ADDNEW);
        // 增加简历上传权限 特殊字段有权限
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
    }

    /**
     * An empty or null selection returns without any message. Download is allowed only if every
     * selected resume with a non-blank generationtype equals ORIGIN_UPLOAD, and blank types do not
     * block it. For example, types [origin upload, blank] pass, while [origin upload, any other
     * code] are rejected at the second row with a tip.
     */
    private void showDownLoadConfirm() {
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        List<Long> resumeIdList = new ArrayList<>(INITIAL_CAPACITY);
        if (selectedRows != null) {
            for (ListSelectedRow selectedRow : selectedRows) {
                if (selectedRow == null) {
                    continue;
                }
                Long primaryKeyValue = (Long) selectedRow.getPrimaryKeyValue();
                resumeIdList.add(primaryKeyValue);
            }
        }
        if (resumeIdList.isEmpty()) {
            return;
        }
        // Starts true, so a selection whose types are all blank still passes.
        boolean onlyOriginal = true;
        QFilter filter = new QFilter("id", "in", resumeIdList);
        HRBaseServiceHelper recruResumeHelper = new HRBaseServiceHelper("recru_resume");
        DynamicObject[] resumeDys = recruResumeHelper.query("id,generationtype", new QFilter[]{filter});
        for (DynamicObject resumeDy : resumeDys) {
            if (resumeDy == null) {
                continue;
            }
            String generationType = resumeDy.getString("generationtype");
            if (HRStringUtils.isBlank(generationType)) {
                continue;
            }
            if (!GenerationTypeEnum.ORIGIN_UPLOAD.getCode().equals(generationType)) {
                onlyOriginal = false;
                // One mismatch is enough to reject the whole selection, so the scan stops here.
                break;
            }
        }
        if (!onlyOriginal) {
            this.getView().showTipNotification(ResManager.loadKDString("仅支持下载简历生成方式为原件上传的简历，请重新选择。", "ResumeListPlugin_4", "tsc-recru-formplugin"));
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("recru_downresumecon");
        // This callback id has no case in closedCallBack, so closing the download form ends in the
        // default branch.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "CLOSECALLBACK_DOWNRESUME"));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.setCustomParam("resumeIdList", resumeIdList);
        // 增加简历下载权限 特殊字段有权限
        formShowParameter.setHasRight(true);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Opens the resume detail page in a new main tab, keyed by the clicked row's id, then cancels
     * the event so the platform's own hyperlink handling does not also run.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        //获取简历ID
        Long resumeId = (Long) event.getCurrentRow().getPrimaryKeyValue();
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("recru_resumedetail");
        formShowParameter.setCustomParam("resumeId", resumeId);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 特殊字段有权限
        formShowParameter.setHasRight(true);
        this.getView().showForm(formShowParameter);
        args.setCancel(true);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case UPDATECONTACT_CLOSECALLBACK:
                Object returnData = closedCallBackEvent.getReturnData();
                // The map comes from UpdateResumeContactPlugin.afterDoOperation. A missing or null
                // success entry counts as false, so the list shows no message and does not
                // refresh.
                if (returnData instanceof Map) {
                    Map<String, Boolean> data = (Map<String, Boolean>) returnData;
                    Boolean success = data.get("success");
                    if (success == null) {
                        success = Boolean.FALSE;
                    }
                    if (success) {
                        this.getView().showSuccessNotification(ResManager.loadKDString("修改成功。", "ResumeListPlugin_1", "tsc-recru-formplugin"));
                        // Reloads the list so the changed contact data is shown.
                        this.getView().invokeOperation("refresh");
                    }
                }
                break;
            // The older upload callback id falls through to default and does nothing.
            case CLOSECALLBACK_UPLOADRESUME:
            default:
                break;
        }
    }



    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Disabling and enabling both refresh the list so the rows show their new state.
        switch (operateKey) {
            case "disableresume":
                this.getView().invokeOperation("refresh");
                break;
            case "enableresume":
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The anonymous provider replaces the default one; only getListFields is overridden, and
        // everything else keeps ListDataProvider behaviour.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public List<ListField> getListFields() {
                // If the base returns null, a fresh list is used, so the add below always has a
                // list to work on.
                List<ListField> listFields = super.getListFields() == null ? new ArrayList<>(10) : super.getListFields();
                Set<String> fieldKeySet = new HashSet<>(INITIAL_CAPACITY);
                for (ListField listField : listFields) {
                    if (listField == null) {
                        continue;
                    }
                    fieldKeySet.add(listField.getKey());
                }
                // createtime is appended only when it is missing, which avoids a duplicate field;
                // for example, [id, name] becomes [id, name, createtime].
                if (!fieldKeySet.contains("createtime")) {
                    // 添加上传时间字段
                    ListField createTimeField = new ListField("createtime");
                    createTimeField.setFieldName("createtime");
                    listFields.add(createTimeField);
                }
                return listFields;
            }
        });
    }
}
