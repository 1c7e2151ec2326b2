/*
 * Scores one interview and records the result. It loads the interview and sends its
 * question-answer records to the AI platform for scoring. It writes the score and evaluation into
 * the interview's report, creating the report when none exists. Finally it marks both the report
 * and the interview as completed, saving the report before the interview is updated.
 */
package kd.tsc.recru.business.application.interview;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.domain.interview.InterviewManageService;
import kd.tsc.recru.business.domain.interview.InterviewReportService;
import kd.tsc.recru.business.infra.aiplatform.AIPlatformClient;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.common.enums.aiinterview.InterviewReportStatusEnum;

/**
 * AI面试报告应用服务：为面试打分并生成报告
 */
public class InterviewReportApp {

    private static final Log LOG = LogFactory.getLog(InterviewReportApp.class);

    private static final String FIELD_REPORT_STATUS = "reportstatus";

    /**
     * 按面试的问答记录打分，保存面试报告（每场面试一份）并将面试的报告状态置为已完成
     */
    public void generateInterviewReport(Long interviewId) {
        QFilter[] interviewFilters = new QFilter[]{new QFilter("id", "=", interviewId)};
        HRBaseServiceHelper interviewHelper = new HRBaseServiceHelper(InterviewManageService.ENTITY_AI_INTERVIEW);
        DynamicObject interview = interviewHelper.loadDynamicObject(interviewFilters);
        // An unknown id is logged and ignored, and no scoring call is made.
        if (interview == null) {
            LOG.warn("generateInterviewReport interview not found:{}", interviewId);
            return;
        }
        Map<String, Object> result = AIPlatformClient.scoreInterview(
                new InterviewReportService().queryQuestionAnswers(interviewId));
        String completed = InterviewReportStatusEnum.COMPLETED.getCode();

        HRBaseServiceHelper reportHelper = new HRBaseServiceHelper(InterviewReportService.ENTITY_INTERVIEW_REPORT);
        DynamicObject report = reportHelper.loadDynamicObject(
                new QFilter[]{new QFilter("interview", "=", interviewId)});
        // Reusing the existing report keeps one report per interview on reruns; only a new report
        // gets the interview link set.
        if (report == null) {
            report = reportHelper.generateEmptyDynamicObject();
            report.set("interview_id", interviewId);
        }
        // The score goes through its string form, so a Double 86.5 becomes BigDecimal 86.5. A
        // missing score gives "null", which the constructor rejects before anything is saved.
        report.set("score", new BigDecimal(String.valueOf(result.get("score"))));
        report.set("evaluation", result.get("evaluation"));
        report.set(FIELD_REPORT_STATUS, completed);
        // The creation time is reset on every run, even for a reused report.
        report.set("createtime", new Date());
        reportHelper.saveOne(report);

        interview.set(FIELD_REPORT_STATUS, completed);
        interviewHelper.updateOne(interview);
    }
}
