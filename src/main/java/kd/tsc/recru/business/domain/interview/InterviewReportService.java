/*
 * Assembles the data for an AI interview report. It gathers the question-and-answer records in
 * sequence order and builds a report object. The report combines the interview's candidate and
 * position, the score and evaluation from the report entity, and those records.
 * getInterviewReportCtrlData reads the interview through InterviewManageService's entity name and
 * calls queryQuestionAnswers last.
 */
package kd.tsc.recru.business.domain.interview;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.common.dto.report.InterviewReport;

/**
 * AI面试报告服务：面试问答记录与报告数据
 */
public class InterviewReportService {

    public static final String ENTITY_INTERVIEW_REPORT = "recru_interviewreport";
    public static final String ENTITY_QUESTION_RECORD = "recru_questionrecord";

    private static final String FIELD_INTERVIEW = "interview";
    private static final String FIELD_QUESTION = "question";
    private static final String FIELD_ANSWER = "answer";

    /**
     * 面试的问答记录（按题序），每条含 question、answer
     */
    public List<Map<String, String>> queryQuestionAnswers(long interviewId) {
        // Sorting by seq ascending in the query keeps the list in question order; seq is selected
        // but not copied into the maps.
        DynamicObject[] records = new HRBaseServiceHelper(ENTITY_QUESTION_RECORD).query("question,answer,seq",
                new QFilter[]{new QFilter(FIELD_INTERVIEW, "=", interviewId)}, "seq asc");
        // Each row becomes a map with exactly the keys question and answer, and either value may
        // be null. No records yields an empty list.
        return Arrays.stream(records).map(record -> {
            Map<String, String> qa = new HashMap<>(4);
            qa.put(FIELD_QUESTION, record.getString(FIELD_QUESTION));
            qa.put(FIELD_ANSWER, record.getString(FIELD_ANSWER));
            return qa;
        }).collect(Collectors.toList());
    }

    /**
     * 构造报告自定义控件的数据：面试、候选人、职位、得分、评价及问答
     */
    public InterviewReport getInterviewReportCtrlData(long interviewId) {
        InterviewReport report = new InterviewReport();
        report.setInterviewId(interviewId);
        DynamicObject interview = new HRBaseServiceHelper(InterviewManageService.ENTITY_AI_INTERVIEW)
                .loadDynamicObject(new QFilter[]{new QFilter("id", "=", interviewId)});
        // A missing interview, mapping row or candidate leaves the matching fields unset. A
        // missing position sets positionName to null. The report is still returned with the
        // interview id and questions.
        DynamicObject mapCandidate = interview == null ? null : interview.getDynamicObject("mapcandidateid");
        if (mapCandidate != null) {
            DynamicObject candidate = mapCandidate.getDynamicObject("candidate");
            if (candidate != null) {
                report.setCandidateId(candidate.getLong("id"));
                report.setCandidateName(candidate.getString("name"));
            }
            DynamicObject position = mapCandidate.getDynamicObject("position");
            report.setPositionName(position == null ? null : position.getString("name"));
        }
        DynamicObject reportDy = new HRBaseServiceHelper(ENTITY_INTERVIEW_REPORT).queryOne("score,evaluation",
                new QFilter[]{new QFilter(FIELD_INTERVIEW, "=", interviewId)});
        // Score and evaluation come from one report row matched by interview id; without such a
        // row they stay unset.
        if (reportDy != null) {
            report.setScore(reportDy.getBigDecimal("score"));
            report.setEvaluation(reportDy.getString("evaluation"));
        }
        report.setQuestions(queryQuestionAnswers(interviewId));
        return report;
    }
}
