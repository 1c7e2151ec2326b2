/*
 * Exercises four workbench pages opened through the host Driver: the education dashboard,
 * interview progress, remaining rights and task statistics. Each test seeds users, roles,
 * interviews, sessions or resumes, opens the form, and reads labels, model values or entry rows.
 * Records are tied to a creator or user id. Rows from other creators, other roles or closed
 * sessions show what each page leaves out. The rights test registers a fixed billing answer in
 * Services before it uses a quota and opens the forms, so that order of calls matters.
 */
package kd.tsc.recru.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Label;
import kd.bos.host.Driver;
import kd.bos.host.Services;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.tsc.recru.business.application.right.SkuRightApp;
import kd.tsc.recru.business.domain.rights.BizReqMappingDomainService;
import kd.tsc.recru.business.domain.rights.RightRecordDomainService;
import kd.tsc.recru.business.domain.rights.SkuRightService;

/**
 * 工作台：教育看板、面试进度、剩余权益、任务统计
 */
class WorkbenchJobsTest {

    /**
     * Dashboard label keys, in the order in which board() joins their texts.
     */
    private static final String[] BOARD = {"enrollment", "practicerate", "usedetail", "allusecount", "optcount"};

    @BeforeEach
    void reset() {
        // Clearing the store keeps records seeded by earlier tests out of each page's counts.
        Driver.reset();
    }

    private static Date day(int days) {
        // The long literal keeps the product in long arithmetic; 30 days is 2,592,000,000 ms,
        // which is past the int range.
        return new Date(System.currentTimeMillis() + days * 86400000L);
    }

    private static String board(FormView view) {
        // Joins the label texts with single spaces; the cast fails if a key is not a Label.
        return Arrays.stream(BOARD).map(k -> ((Label) view.getControl(k)).getText()).collect(Collectors.joining(" "));
    }

    private static Object student(String number, DynamicObject role) {
        Map<String, Object> user = new HashMap<>();
        user.put("number", number);
        user.put("name", "学生" + number);
        // The position in this single entry row is what the dashboard shows as the student's
        // major.
        user.put("entryentity", Collections.singletonList(Collections.singletonMap("position", "计算机")));
        Object id = Driver.seed("bos_user", user).getPkValue();
        // The link to the role is what makes this user count as a student.
        Driver.seed("perm_userrole", "user", id, "role", role.getPkValue());
        return id;
    }

    @Test
    void eduDashboardCountsStudentsAndRoundsUsageHalfUp() {
        // With no students, the rate shows 0% and (0/0) instead of failing on a division by zero.
        assertEquals("0 0% (0/0) 0 0", board(Driver.open("recru_edudashboard")));

        DynamicObject role = Driver.seed("perm_role", "number", "recru_student");
        Object first = student("S1", role);
        student("S2", role);
        student("S3", role);
        Object teacher = Driver.seed("bos_user", "number", "T1").getPkValue();
        // The teacher holds another role, so the enrollment stays at the three students.
        Driver.seed("perm_userrole", "user", teacher, "role", Driver.seed("perm_role", "number", "teacher").getPkValue());
        Driver.seed("recru_edu_optrecord", "creator", first, "createtime", day(-2));
        Driver.seed("recru_edu_optrecord", "creator", first, "createtime", day(-1));
        Driver.seed("recru_edu_interview", "creator", first, "createtime", day(-3));
        Driver.seed("recru_edu_interview", "creator", teacher, "createtime", day(-3));

        FormView view = Driver.open("recru_edudashboard");
        // 1/3 = 0.333… 四舍五入取两位为 0.33
        assertEquals("3 33% (1/3) 3 2", board(view));
        DynamicObjectCollection rows = view.getModel().getEntryEntity("studentlist");
        // There is one row per student, including S2 and S3, who have no records.
        assertEquals(3, rows.size());
        DynamicObject row = rows.get(0);
        assertEquals("S1 计算机 2 1", row.getString("studentid") + " " + row.getString("major") + " "
                + row.getInt("resumeoptcount") + " " + row.getInt("interviewcount"));
        // lastoptdate is the later of S1's two records, day(-1), so it falls after day(-2).
        assertTrue(row.getDate("lastoptdate").after(day(-2)));
    }

    @Test
    void interviewProgressCountsOpenSessionsInDeadlineOrder() {
        FormView none = Driver.open("recru_interviewprogress");
        assertEquals(0, none.getModel().getEntryEntity("entryentity").size());

        Driver.seed("recru_sessionhistory", "session", "S1", "name", "Java开发", "number", "T1", "user", 1L);
        Driver.seed("recru_sessionhistory", "session", "S2", "name", "测试", "number", "T2", "user", 1L);
        // S3 is closed, so it is left out of both the task count and the rows.
        Driver.seed("recru_sessionhistory", "session", "S3", "name", "已结束", "user", 1L, "closed", true);
        String[][] interviews = {{"S1", "10", "5"}, {"S1", "30", "1"}, {"S1", "40", "2"}, {"S2", "50", "3"},
                {"S2", "20", "1"}, {"S3", "10", "1"}};
        for (String[] i : interviews) {
            Driver.seed("recru_ai_interview", "sessionid", i[0], "interviewstatus", i[1],
                    "interviewdeadline", day(Integer.parseInt(i[2])), "creator", 1L);
        }
        // This is the same session under another creator; S1's size of 3 shows it is not counted
        // for the current user, 1 by default.
        Driver.seed("recru_ai_interview", "sessionid", "S1", "interviewstatus", "10", "creator", 2L);

        FormView view = Driver.open("recru_interviewprogress");
        // 2 = S1 and S2; the closed S3 does not count.
        assertEquals("进行中的任务数量：2个", ((Label) view.getControl("tasknumlabel")).getText());
        List<String> rows = view.getModel().getEntryEntity("entryentity").stream()
                .map(r -> r.getString("sessionid") + r.getString("positionname") + ":" + r.getLong("size") + r.getLong("pendingsize")
                        + r.getLong("completedsize") + r.getLong("interruptionsize") + r.getLong("expiredsize"))
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("S2测试:20001", "S1Java开发:31110"), rows);

        // Row index 1 is S1 in the order asserted above, so the detail list is filtered to
        // sessionid S1.
        Driver.entryHyperlink(view, "entryentity", "viewdetails", 1);
        ListShowParameter shown = (ListShowParameter) view.getClientLog().forms.get(0);
        assertEquals("recru_ai_interview", shown.getBillFormId());
        assertEquals("[(sessionid = S1)]", shown.getListFilterParameter().getQFilters().toString());
    }

    /** 计费替身：已购买给定数量 */
    public static class PaidBilling {
        /**
         * Answers paid with total 10 whatever rightType is asked for.
         */
        public Map<String, Object> queryBoughtRight(String rightType) {
            Map<String, Object> answer = new HashMap<>(2);
            answer.put("paid", Boolean.TRUE);
            answer.put("total", 10);
            return answer;
        }
    }

    @Test
    void remainRightShowsQuotaOnlyWhenBoughtAndNoLicence() {
        FormView unpaid = Driver.open("recru_remainright");
        // Without a registered billing service, every quota reads 0.
        assertEquals("0 0 0", unpaid.getModel().getValue("portraitnum") + " "
                + unpaid.getModel().getValue("invitationnum") + " " + unpaid.getModel().getValue("channelsnum"));

        // It is registered before the quota call and the next open, so both see a paid right with
        // total 10.
        Services.register("tsc", "billing", "SkuRightService", new PaidBilling());
        // Using one talent quota is why portraitnum drops from 10 to 9 and why the task statistic
        // then shows tpgencount 1.
        new SkuRightApp(new RightRecordDomainService(), new BizReqMappingDomainService(), new SkuRightService()).useTalentQuota(1L);
        FormView paid = Driver.open("recru_remainright");
        assertEquals("9 10 0", paid.getModel().getValue("portraitnum") + " "
                + paid.getModel().getValue("invitationnum") + " " + paid.getModel().getValue("channelsnum"));
        assertEquals(1, Driver.open("recru_taskstatistic").getModel().getValue("tpgencount"));
    }

    @Test
    void taskStatisticCountsInterviewsReportsAndAllSessions() {
        Driver.seed("recru_ai_interview", "sessionid", "S1", "reportstatus", "20", "creator", 1L);
        Driver.seed("recru_ai_interview", "sessionid", "S1", "creator", 1L);
        // This interview has creator 2, so it is left out; interviewtotalnum 2 and reportnum 1
        // come from the two S1 rows of user 1.
        Driver.seed("recru_ai_interview", "sessionid", "S9", "reportstatus", "20", "creator", 2L);
        Driver.seed("recru_sessionhistory", "session", "S1", "user", 1L);
        // The closed session still counts here, which gives recrutasknum 2.
        Driver.seed("recru_sessionhistory", "session", "S2", "user", 1L, "closed", true);
        // One resume with a channel and one without split into externalnum 1 and internalnum 1.
        Driver.seed("recru_resume", "name", "甲", "districhannel", Driver.seed("recru_channel", "channeltype", "B").getPkValue());
        Driver.seed("recru_resume", "name", "乙");
        FormView view = Driver.open("recru_taskstatistic");
        String[] keys = {"interviewtotalnum", "reportnum", "recrutasknum", "resumetotalnum", "externalnum", "internalnum", "tpgencount"};
        // tpgencount is 0 because this test uses no quota.
        assertEquals("2 1 2 2 1 1 0", Arrays.stream(keys).map(k -> String.valueOf(view.getModel().getValue(k)))
                .collect(Collectors.joining(" ")));
    }
}
