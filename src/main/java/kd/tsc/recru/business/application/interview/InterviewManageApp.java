/*
 * Holds two independent interview operations, and neither keeps state between calls. One marks
 * overdue interviews as expired: it adds a deadline-and-status condition to the caller's filters,
 * loads the matches and writes them back in a single update. The other asks the AI platform for
 * questions based on the candidate's applied position. It stores each question as a numbered
 * preset question for the interview.
 */
package kd.tsc.recru.business.application.interview;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.domain.interview.InterviewManageService;
import kd.tsc.recru.business.infra.aiplatform.AIPlatformClient;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * AI面试管理应用服务：刷新面试状态、生成面试预设题目
 */
public class InterviewManageApp {

    private static final Log LOG = LogFactory.getLog(InterviewManageApp.class);

    private static final String ENTITY_MAP_CANDIDATE = "recru_mapcandidate";
    private static final String ENTITY_PRE_QUESTION = "recru_prequestion";
    /** 每场面试预设的题目数 */
    private static final int QUESTION_COUNT = 5;

    /**
     * 将符合过滤条件（为空时为全部）且已过截止时间仍未完成的面试置为已过期
     */
    public void refreshInterviewStatusByQFilters(QFilter[] qFilters) {
        // Matches interviews whose deadline is already before now and whose status is neither
        // completed nor expired, so a rerun does not touch an interview it already expired.
        QFilter expiredFilter = new QFilter("interviewdeadline", "<", new Date()).and(new QFilter("interviewstatus",
                "not in", Arrays.asList(InterviewManageService.STATUS_COMPLETED, InterviewManageService.STATUS_EXPIRED)));
        // With null, only the expiry condition is used. Otherwise ArrayUtils.add returns a new
        // array with the condition appended, leaving the caller's array unchanged.
        QFilter[] filters = qFilters == null ? new QFilter[]{expiredFilter}
                : (QFilter[]) ArrayUtils.add(qFilters, expiredFilter);
        HRBaseServiceHelper interviewHelper = new HRBaseServiceHelper(InterviewManageService.ENTITY_AI_INTERVIEW);
        DynamicObject[] interviews = interviewHelper.loadDynamicObjectArray(filters);
        // When no interview is overdue, nothing is written and nothing is logged.
        if (interviews.length == 0) {
            return;
        }
        for (DynamicObject interview : interviews) {
            interview.set("interviewstatus", InterviewManageService.STATUS_EXPIRED);
        }
        interviewHelper.update(interviews);
        LOG.info("refreshInterviewStatus expired:{}", interviews.length);
    }

    /**
     * 按候选人应聘的职位生成面试预设题目
     *
     * @param mapCandidateId 候选人应聘记录id
     * @param interviewId    面试id
     * @return 是否生成成功
     */
    public boolean createInterviewQuestion(Long mapCandidateId, Long interviewId) {
        // A missing candidate record and a record without a position both end in the same warning
        // and a false result.
        DynamicObject mapCandidate = new HRBaseServiceHelper(ENTITY_MAP_CANDIDATE).loadDynamicObject(
                new QFilter[]{new QFilter("id", "=", mapCandidateId)});
        DynamicObject position = mapCandidate == null ? null : mapCandidate.getDynamicObject("position");
        if (position == null) {
            LOG.warn("createInterviewQuestion no position, mapCandidateId:{}", mapCandidateId);
            return false;
        }
        // Asks for QUESTION_COUNT questions from the position's name and requirement. A null or
        // empty answer returns false without saving or logging.
        List<String> questions = AIPlatformClient.generateQuestions(position.getString("name"),
                position.getString("requirement"), QUESTION_COUNT);
        if (questions == null || questions.isEmpty()) {
            return false;
        }
        HRBaseServiceHelper preQuestionHelper = new HRBaseServiceHelper(ENTITY_PRE_QUESTION);
        // Sized by the returned list, not by QUESTION_COUNT, so every returned question is stored;
        // for example, three questions give rows with seq 1, 2 and 3.
        DynamicObject[] preQuestions = new DynamicObject[questions.size()];
        for (int i = 0; i < preQuestions.length; i++) {
            preQuestions[i] = preQuestionHelper.generateEmptyDynamicObject();
            preQuestions[i].set("interview_id", interviewId);
            preQuestions[i].set("question", questions.get(i));
            preQuestions[i].set("seq", i + 1);
        }
        // All rows are saved in one call, after every row has been built.
        preQuestionHelper.save(preQuestions);
        return true;
    }
}
