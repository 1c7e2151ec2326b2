/*
 * Drives the AI interview list. Interview statuses are refreshed through `InterviewManageApp` when
 * the list is created and again before every refresh. While rows are packaged, the "report" link
 * in the operation column is shown only for rows whose report status is the COMPLETED code. Before
 * operations run, "report" opens the report linked to the clicked row. "reset" validates one
 * interview, clears its outcome fields, deletes its control, question-record, report and
 * pre-question rows, regenerates its questions and saves it.
 */
package kd.tsc.recru.formplugin.interview;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.IListView;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.application.interview.InterviewManageApp;
import kd.tsc.recru.business.domain.chat.SessionHistoryService;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.common.enums.aiinterview.InterviewReportStatusEnum;

/**
 * 面试管理列表插件
 */
public class InterviewManageListPlugin extends AbstractListPlugin {

    private static final Log LOG = LogFactory.getLog(InterviewManageListPlugin.class);
    private static final String RESET = "reset";

    /**
     * 列表页加载后刷新面试状态
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Called with null filters; this is the same call the refresh operation makes further
        // down.
        new InterviewManageApp().refreshInterviewStatusByQFilters(null);
    }

    /**
     * 根据报告状态控制查看报告操作项的显示
     */
    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        if (e.getSource() instanceof ListOperationColumnDesc) {
            DynamicObject rowData = e.getRowData();
            // Only the operation column keyed "listoperationcolumnap" is adjusted; other columns
            // keep their default items.
            String columnKey = ((ListOperationColumnDesc) e.getSource()).getKey();
            // For an operation column, the formatted value is its item list, so changing item
            // visibility hides a link for this row only.
            List<OperationColItem> operationColItems = (List<OperationColItem>) e.getFormatValue();
            if ("listoperationcolumnap".equals(columnKey)) {
                String reportStatus = rowData.getString("reportstatus");

                for (OperationColItem item : operationColItems) {
                    if ("report".equals(item.getOperationKey())) {
                        // The comparison runs on the enum code, so a null or any other status
                        // hides the link.
                        item.setVisible(InterviewReportStatusEnum.COMPLETED.getCode().equals(reportStatus));
                    }
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        // The cast assumes every operation source on this list is a `FormOperate`; any other
        // source type throws `ClassCastException`.
        FormOperate formOperate = (FormOperate) source;
        String operateKey = formOperate.getOperateKey();
        ListSelectedRowCollection selectedRows = getSelectedRows();
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();

        // 重置
        if (RESET.equals(operateKey) && primaryKeyValues != null && primaryKeyValues.length > 0) {
            // Keys are converted through `toString`, so numeric and numeric-string primary keys
            // both become Long.
            List<Long> interviewIds = Arrays.stream(primaryKeyValues).map(p -> Long.valueOf(p.toString())).collect(Collectors.toList());
            if (interviewIds.size() > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("每次仅支持重置一场面试。", "AIInterviewListPlugin_2", "tsc-recru-formplugin", new Object[0]));
                return;
            }

            // The reset itself runs here, before the operation's own processing; refresh is
            // invoked afterwards so the list shows the cleared status.
            reset(interviewIds.get(0));
            this.getView().invokeOperation("refresh");
        }

        // 查看报告
        if ("report".equals(operateKey)) {
            // Uses the row whose link was clicked rather than the checked selection.
            IListView view = (IListView) this.getView();
            ListSelectedRow currentSelectedRowInfo = view.getCurrentSelectedRowInfo();

            if (currentSelectedRowInfo != null) {
                Long interviewId = (Long)currentSelectedRowInfo.getPrimaryKeyValue();

                HRBaseServiceHelper reportHelper = new HRBaseServiceHelper("recru_interviewreport");
                QFilter interviewQFilter = new QFilter("interview", "=", interviewId);
                // Finds the report by interview id; when none exists, nothing opens.
                DynamicObject reportDy = reportHelper.queryOne(new QFilter[]{interviewQFilter});

                if (reportDy != null) {
                    long reportId = reportDy.getLong("id");
                    BaseShowParameter formShowParameter = new BaseShowParameter();
                    formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    formShowParameter.setFormId("recru_interviewreport");
                    formShowParameter.setStatus(OperationStatus.VIEW);
                    // The report opens read-only in a new main tab, addressed by its own id.
                    formShowParameter.setPkId(reportId);
                    this.getView().showForm(formShowParameter);
                }
            }
        }

        if("refresh".equals(operateKey)){
            // Statuses are recomputed in `beforeDoOperation`, so the refresh that follows reloads
            // the updated values.
            new InterviewManageApp().refreshInterviewStatusByQFilters(null);
        }
    }


    /**
     * 重置面试信息
     */
    private void reset(Long interviewId) {
        // A reset happens only if all three checks pass: the deadline has not passed, canreset is
        // true, and the session history is still open. Every failure shows the same message and
        // leaves the data unchanged.
        LOG.info("reset interviewId:{}", interviewId);
        HRBaseServiceHelper interviewHelper = new HRBaseServiceHelper("recru_ai_interview");
        // Only the fields checked or rewritten below are loaded; `saveOne` at the end writes this
        // same object back.
        DynamicObject interviewDy = interviewHelper.queryOne("interviewstatus,reportstatus,interviewresult,startinterviewtime,endinterviewtime,canreset,mapcandidateid,interviewdeadline,sessionid", new QFilter[]{new QFilter("id", "=", interviewId)});

        if (interviewDy == null) {
            return;
        }

        String errorMessage = ResManager.loadKDString("仅可重置：未超时且招聘任务未结束的面试。", "AIInterviewListPlugin_3", "tsc-recru-formplugin", new Object[0]);
        // 1、未超时
        Date now = new Date();
        Date interviewDeadline = interviewDy.getDate("interviewdeadline");
        // Requires `interviewdeadline` to be set, because `Date.after(null)` throws
        // `NullPointerException`. For example, any time after the deadline rejects the reset.
        if(now.after(interviewDeadline)){
            // 超时不允许重置
            LOG.info("reset now:{}, interviewDeadline:{}", now, interviewDeadline);
            this.getView().showErrorNotification(errorMessage);
            return;
        }

        // 2、是否能重置
        boolean canReset = interviewDy.getBoolean("canreset");
        if(!canReset){
            LOG.info("reset canReset:{}", canReset);
            this.getView().showErrorNotification(errorMessage);
            return;
        }

        // 3、还能进入面试房间
        String sessionId = interviewDy.getString("sessionid");
        // `SessionHistoryService` decides from the session id whether the session history is
        // closed; a closed history blocks the reset.
        boolean historyClosed = SessionHistoryService.isHistoryClosed(sessionId);
        if(historyClosed){
            // 已关闭不允许重置
            this.getView().showErrorNotification(errorMessage);
            return;
        }

        // Status, result and times change only in memory; nothing is persisted until `saveOne` at
        // the end of the method.
        interviewDy.set("interviewstatus", "10");
        interviewDy.set("reportstatus", "");
        interviewDy.set("interviewresult", "00");
        interviewDy.set("startinterviewtime", null);
        interviewDy.set("endinterviewtime", null);
        // Clearing canreset means this interview fails check 2 on any later reset until the flag
        // is set true again.
        interviewDy.set("canreset", false);

        HRBaseServiceHelper controlHelper = new HRBaseServiceHelper("recru_interviewcontrol");
        QFilter interviewQFilter = new QFilter("interview", "in", interviewId);
        // With a single id, the "in" filter matches the same rows as "=".
        controlHelper.deleteByFilter(new QFilter[]{interviewQFilter});

        HRBaseServiceHelper questionRecordHelper = new HRBaseServiceHelper("recru_questionrecord");
        questionRecordHelper.deleteByFilter(new QFilter[]{new QFilter("interview", "in", interviewId)});

        HRBaseServiceHelper reportHelper = new HRBaseServiceHelper("recru_interviewreport");
        reportHelper.deleteByFilter(new QFilter[]{new QFilter("interview", "in", interviewId)});

        HRBaseServiceHelper preQuestionHelper = new HRBaseServiceHelper("recru_prequestion");
        // Pre-questions are queried first and deleted only when at least one exists.
        DynamicObject[] existPreQuestions = preQuestionHelper.query(new QFilter[]{new QFilter("interview", "=", interviewId)});

        if(existPreQuestions != null && existPreQuestions.length > 0){
            preQuestionHelper.deleteByFilter(new QFilter[]{new QFilter("interview", "in", interviewId)});
        }
        // The success notice is shown before question generation and the save.
        String message = ResManager.loadKDString("面试重置成功，1分钟后生效。", "AIInterviewListPlugin_1", "tsc-recru-formplugin", new Object[0]);
        this.getView().showSuccessNotification(message);

        // Reads the id of the referenced `mapcandidateid` record; the boolean returned by
        // `createInterviewQuestion` is only logged.
        Long mapCandidateId = interviewDy.getLong("mapcandidateid.id");
        LOG.info("reset mapCandidateId:{}", mapCandidateId);
        boolean questionsCreated = new InterviewManageApp().createInterviewQuestion(mapCandidateId, interviewId);

        // The interview row is written after question creation, so the reset status fields are
        // persisted last.
        interviewHelper.saveOne(interviewDy);
        LOG.info("reset interviewQuestion:{}", questionsCreated);
    }
}
