/*
 * Drives the AI interview screens through the in-memory host Driver: the interview list with its
 * report and reset operations, the report form's custom control events, and the generate-report
 * form. Before each test, seed rebuilds the same position, resume, candidate, candidate-position
 * mapping and two session histories. Interviews are then seeded through a helper that ties them to
 * that mapping. Results are checked by reloading rows through BusinessDataServiceHelper and by
 * reading the client log each view keeps of shown forms, messages and errors.
 */
package kd.tsc.recru.interview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Driver;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.recru.common.dto.report.InterviewReport;

/**
 * AI面试：面试列表（过期刷新、查看报告、重置）、面试报告、生成报告
 */
class InterviewJobsTest {

    private static final String INTERVIEW = "recru_ai_interview";
    /**
     * Exact refusal text the reset operation must log for an interview that fails its checks; it
     * is compared with the newest entry in the list's error log.
     */
    private static final String REFUSED = "仅可重置：未超时且招聘任务未结束的面试。";

    /**
     * Both are filled by seed before each test; interviews point at mapCandidate, and the report
     * test compares the report's candidate id with candidate.
     */
    private DynamicObject candidate;
    private DynamicObject mapCandidate;

    @BeforeEach
    void seed() {
        // Clears all stored data first so rows from one test never reach the next; every seed
        // below depends on this order.
        Driver.reset();
        // The requirement text feeds the reset test, which expects the first generated question to
        // be about "熟悉Java".
        DynamicObject position = Driver.seed("recru_position", "name", "Java开发", "requirement", "熟悉Java；熟悉SQL");
        DynamicObject resume = Driver.seed("recru_standardresume", "name", "张三");
        candidate = Driver.seed("recru_candidate", "name", "张三", "externalresumeid", resume.getPkValue());
        mapCandidate = Driver.seed("recru_mapcandidate", "candidate", candidate.getPkValue(), "position", position.getPkValue());
        // Session S1 is open and S2 is marked closed for the same user; the refusal test relies on
        // S2 for an interview whose recruiting task has ended.
        Driver.seed("recru_sessionhistory", "session", "S1", "user", 1L);
        Driver.seed("recru_sessionhistory", "session", "S2", "user", 1L, "closed", true);
    }

    /**
     * Returns a time offset from now by whole days; the long multiplier keeps the product out of
     * int overflow, so day(-1) is 86,400,000 ms before now and day(2) is two days ahead.
     */
    private static Date day(int days) {
        return new Date(System.currentTimeMillis() + days * 86400000L);
    }

    /**
     * Seeds an interview on the given session with interviewresult "1", which the refusal test
     * checks stays unchanged. The deadline is deadlineDays from now, so a negative value makes the
     * interview overdue.
     */
    private DynamicObject interview(String session, String status, int deadlineDays, boolean canReset) {
        return Driver.seed(INTERVIEW, "sessionid", session, "interviewstatus", status, "interviewresult", "1",
                "canreset", canReset, "interviewdeadline", day(deadlineDays), "mapcandidateid", mapCandidate.getPkValue());
    }

    /**
     * Rereads the row by key and entity name so assertions see what operations stored, not the
     * in-memory object the test still holds.
     */
    private static DynamicObject load(DynamicObject dy) {
        return BusinessDataServiceHelper.loadSingle(dy.getPkValue(), dy.getDataEntityType().getName());
    }

    /**
     * Counts rows of the given entity whose interview field equals the id; used to confirm that
     * reset removed child records.
     */
    private static int count(String entity, Object interviewId) {
        return BusinessDataServiceHelper.load(entity, "id", new QFilter[]{new QFilter("interview", "=", interviewId)}).length;
    }

    /**
     * Takes the newest entry of the view's shown-forms log; if nothing was shown, get(-1) throws
     * and the test fails there.
     */
    private static FormShowParameter lastForm(FormView view) {
        List<FormShowParameter> forms = view.getClientLog().forms;
        return forms.get(forms.size() - 1);
    }

    @Test
    void listExpiresOverdueInterviewsAndOpensCompletedReports() {
        // Three interviews: one in time with status "30", and two past their deadline, one at "20"
        // and one at "30". Together they show that opening the list expires only the overdue "20"
        // row.
        DynamicObject reported = interview("S1", "30", 2, true);
        DynamicObject overdue = interview("S1", "20", -1, true);
        DynamicObject overdueDone = interview("S1", "30", -1, true);
        // The report flag is set and saved on the interview, and a matching report row is seeded,
        // so its report link is visible, unlike the overdue row that has none.
        reported.set("reportstatus", "20");
        SaveServiceHelper.update(new DynamicObject[]{reported});
        DynamicObject report = Driver.seed("recru_interviewreport", "interview", reported.getPkValue(), "reportstatus", "20");

        ListView list = Driver.openList(INTERVIEW);
        // Opening the list alone turns the overdue "20" row into "50", while the overdue row
        // already at "30" keeps its status.
        assertEquals("50", load(overdue).getString("interviewstatus"));
        assertEquals("30", load(overdueDone).getString("interviewstatus"));
        // Maps each row id to the text of its operation column; toMap throws on a repeated id, so
        // the list must show each interview once.
        Map<Object, String> links = list.getRows().stream().collect(Collectors.toMap(
                r -> r.get("id"), r -> String.valueOf(r.get("listoperationcolumnap"))));
        assertEquals("[report, reset]", links.get(reported.getPkValue()));
        assertEquals("[report(hidden), reset]", links.get(overdue.getPkValue()));

        // Runs the report operation on the selected row and expects the report form opened
        // read-only on the seeded report's key, not the interview's key.
        Driver.select(list, reported.getPkValue());
        Driver.op(list, "report");
        BaseShowParameter shown = (BaseShowParameter) lastForm(list);
        assertEquals("recru_interviewreport", shown.getFormId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(report.getPkValue(), shown.getPkId());
    }

    @Test
    void resetClearsOutcomeAndMakesNewQuestions() {
        // Seeds one row in each child entity so reset has control data, answers, a report and an
        // old question to act on.
        DynamicObject done = interview("S1", "30", 2, true);
        Object id = done.getPkValue();
        for (String entity : new String[]{"recru_interviewcontrol", "recru_questionrecord", "recru_interviewreport", "recru_prequestion"}) {
            Driver.seed(entity, "interview", id);
        }
        ListView list = Driver.openList(INTERVIEW);
        Driver.select(list, id);
        Driver.op(list, "reset");

        // Reset shows a delayed-effect success message and returns the interview to status "10"
        // and result "00". It also sets canreset to false, so the interview cannot be reset a
        // second time.
        assertEquals(Arrays.asList("面试重置成功，1分钟后生效。"), list.getClientLog().successes);
        DynamicObject reset = load(done);
        assertEquals("10", reset.getString("interviewstatus"));
        assertEquals("00", reset.getString("interviewresult"));
        assertFalse(reset.getBoolean("canreset"));
        // The sum is zero only if all three entities lost their rows for this interview;
        // prequestion is left out because reset writes new rows there.
        assertEquals(0, count("recru_interviewcontrol", id) + count("recru_questionrecord", id) + count("recru_interviewreport", id));
        // Questions are read in seq order; five are expected, and the first is built from the
        // first requirement item of the seeded position.
        DynamicObject[] questions = BusinessDataServiceHelper.load("recru_prequestion", "question",
                new QFilter[]{new QFilter("interview", "=", id)}, "seq asc");
        assertEquals(5, questions.length);
        assertEquals("请结合您的经历谈谈：熟悉Java", questions[0].getString("question"));
    }

    @Test
    void resetRefusesOverdueNonResettableClosedAndSeveral() {
        // Each interview breaks one condition: overdue is past its deadline, locked has canreset
        // false, and closed runs on the closed session S2.
        DynamicObject overdue = interview("S1", "30", -1, true);
        DynamicObject locked = interview("S1", "30", 2, false);
        DynamicObject closed = interview("S2", "30", 2, true);
        ListView list = Driver.openList(INTERVIEW);
        // Every refusal must log REFUSED as the newest error and leave interviewresult at its
        // seeded "1".
        for (DynamicObject refused : new DynamicObject[]{overdue, locked, closed}) {
            Driver.select(list, refused.getPkValue());
            Driver.op(list, "reset");
            assertEquals(REFUSED, list.getClientLog().errors.get(list.getClientLog().errors.size() - 1));
            assertEquals("1", load(refused).getString("interviewresult"));
        }
        // Selecting two interviews is refused with its own message, the fourth error at index 3
        // after the three refusals above; no reset in this test succeeds.
        Driver.select(list, locked.getPkValue(), closed.getPkValue());
        Driver.op(list, "reset");
        assertEquals("每次仅支持重置一场面试。", list.getClientLog().errors.get(3));
        assertTrue(list.getClientLog().successes.isEmpty());
    }

    @Test
    void reportShowsScoreAndQuestionsAndRecordsPrivacyOps() {
        DynamicObject done = interview("S1", "30", 2, true);
        // Question records are seeded with seq 2 before seq 1, so q1 coming first in the report
        // shows it orders by seq rather than by insertion.
        Driver.seed("recru_questionrecord", "interview", done.getPkValue(), "question", "q2", "answer", "a2", "seq", 2);
        Driver.seed("recru_questionrecord", "interview", done.getPkValue(), "question", "q1", "answer", "a1", "seq", 1);
        DynamicObject report = Driver.seed("recru_interviewreport", "interview", done.getPkValue(), "score", 80, "evaluation", "良好");
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("recru_interviewreport");
        parameter.setPkId(report.getPkValue());
        FormView view = Driver.open(parameter);

        // The report form hands its custom control an InterviewReport under key "data"; candidate
        // and position are reached through the interview's mapcandidateid.
        InterviewReport data = (InterviewReport) ((Map<?, ?>) ((CustomControl) view.getControl("customcontrolap")).getData()).get("data");
        assertEquals(candidate.getPkValue(), data.getCandidateId());
        assertEquals("Java开发", data.getPositionName());
        // Uses compareTo rather than equals because BigDecimal equals also compares scale, so 80
        // and 80.0 would differ.
        assertEquals(0, new BigDecimal(80).compareTo(data.getScore()));
        assertEquals("q1", data.getQuestions().get(0).get("question"));

        Driver.customEvent(view, "customcontrolap", "privacyOp", "{\"type\":\"viewPhoneNumber\"}");
        Driver.customEvent(view, "customcontrolap", "privacyOp", "{\"type\":\"playVideo\"}");
        Driver.customEvent(view, "customcontrolap", "privacyOp", "{\"type\":\"other\"}");
        // The privacy log is expected to hold three records, all with billid set to the report
        // key, in the order 1030, 1010, 1020.
        List<String> ops = Arrays.stream(BusinessDataServiceHelper.load("recru_privacyrecord", "optype,billid", null))
                .map(r -> r.getString("optype") + "@" + r.getLong("billid")).collect(Collectors.toList());
        long pk = (Long) report.getPkValue();
        assertEquals(Arrays.asList("1030@" + pk, "1010@" + pk, "1020@" + pk), ops);

        // 只打开本报告候选人的简历，别的候选人即使有简历也不打开
        Object other = Driver.seed("recru_candidate", "name", "李四", "externalresumeid",
                Driver.seed("recru_standardresume", "name", "李四").getPkValue()).getPkValue();
        Driver.customEvent(view, "customcontrolap", "linkTalentPortrait", String.valueOf(other));
        assertTrue(view.getClientLog().forms.isEmpty());
        // The report's own candidate opens the resume detail form with standerResumeId set to the
        // candidate's externalresumeid, as a string.
        Driver.customEvent(view, "customcontrolap", "linkTalentPortrait", String.valueOf(candidate.getPkValue()));
        assertEquals("recru_resumedetail", lastForm(view).getFormId());
        assertEquals(String.valueOf(candidate.getLong("externalresumeid.id")), lastForm(view).getCustomParam("standerResumeId"));
        // After externalresumeid is cleared and saved, the same event logs an error instead of
        // showing a form.
        candidate.set("externalresumeid", null);
        SaveServiceHelper.save(new DynamicObject[]{candidate});
        Driver.customEvent(view, "customcontrolap", "linkTalentPortrait", String.valueOf(candidate.getPkValue()));
        assertEquals(Arrays.asList("this resume id is empty, can not open"), view.getClientLog().errors);
    }

    @Test
    void generateReportScoresOncePerInterviewAndCloses() {
        DynamicObject done = interview("S1", "30", 2, true);
        Driver.seed("recru_questionrecord", "interview", done.getPkValue(), "question", "q1", "answer", "我会Java", "seq", 1);
        // A request for an interview key that does not exist (the real key plus 1000) must not
        // create any report.
        FormView unknown = Driver.open("recru_generatereport");
        Driver.set(unknown, "interview", (Long) done.getPkValue() + 1000L);
        Driver.op(unknown, "confirm");
        assertEquals(0, BusinessDataServiceHelper.load("recru_interviewreport", "id", null).length);

        // Confirming twice for the same interview closes the form each time but leaves a single
        // report with score 12 and reportstatus "20". The interview's own reportstatus also
        // becomes "20".
        for (int i = 0; i < 2; i++) {
            FormView form = Driver.open("recru_generatereport");
            Driver.set(form, "interview", done.getPkValue());
            Driver.op(form, "confirm");
            assertTrue(form.isClosed());
        }
        DynamicObject[] reports = BusinessDataServiceHelper.load("recru_interviewreport", "score,reportstatus",
                new QFilter[]{new QFilter("interview", "=", done.getPkValue())});
        assertEquals(1, reports.length);
        assertEquals(12, reports[0].getInt("score"));
        assertEquals("20", reports[0].getString("reportstatus"));
        assertEquals("20", load(done).getString("reportstatus"));
    }
}
