/*
 * Collects counts for the current user's workbench before data binding and writes each one into
 * its own model field. Résumé totals come from ResumeService and used talent-search quota from
 * SkuRightApp. Interview and report counts come from InterviewManageService, and the
 * recruiting-task count comes from session history. The user id is read once and shared by the
 * interview and session queries, while the résumé and quota calls take no user argument. The
 * sections run in order, so an exception in one stops the later ones.
 */
package kd.tsc.recru.formplugin.workbench;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.tsc.recru.business.application.right.SkuRightApp;
import kd.tsc.recru.business.domain.chat.SessionHistoryService;
import kd.tsc.recru.business.domain.interview.InterviewManageService;
import kd.tsc.recru.business.domain.resume.ResumeService;
import kd.tsc.recru.business.domain.rights.BizReqMappingDomainService;
import kd.tsc.recru.business.domain.rights.RightRecordDomainService;
import kd.tsc.recru.business.domain.rights.SkuRightService;

public class TaskStatisticPlugin extends AbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(RemainRightPlugin.class);

    @Override
    public void beforeBindData(EventObject e) {

        long currentUserId = UserServiceHelper.getCurrentUserId();
        //1、我的人才夹------------------------------------------------------------------------------

        ResumeService resumeService = new ResumeService();

        // Each map value is passed straight to its field, so a missing key passes null rather than
        // zero.
        Map<String, Integer> resumeStatistic = resumeService.getResumeStatistic();
        //简历汇总
        getModel().setValue("resumetotalnum", resumeStatistic.get("totalNum"));
        //通过外部渠道收集的简历
        getModel().setValue("externalnum", resumeStatistic.get("externalNum"));
        //通过内部方式收集的简历
        getModel().setValue("internalnum", resumeStatistic.get("internalNum"));

        //2、人才寻访------------------------------------------------------------------
        SkuRightApp skuRightService = new SkuRightApp(new RightRecordDomainService(), new BizReqMappingDomainService(), new SkuRightService());

        //人才寻访使用数量-人像分析次数
        Map<String, Object> talentQuota = skuRightService.getTalentQuota();
        LOG.info("TaskStatisticPlugin talentQuota:{}", talentQuota);

        Object talentStatus = talentQuota.getOrDefault("status", "0");

        // Only the String "1" is read as success. Any other status leaves tpgencount untouched.
        if ("1".equals(talentStatus)) {
            Object dataObj = talentQuota.get("data");
            if (dataObj instanceof Map) {
                Map<String, Object> first = (Map<String, Object>) dataObj;
                int total = Integer.parseInt(String.valueOf(first.getOrDefault("total", "0")));
                int left = Integer.parseInt(String.valueOf(first.getOrDefault("left", "0")));
                // The used count is total minus left: total 50 and left 12 give 38. Either key
                // defaults to 0 when missing, so a missing total with left 12 yields -12.
                int usedCount = total - left;
                getModel().setValue("tpgencount", usedCount);
            }
        }


        //3、人才面试-----------------------------------------------------------------------

        InterviewManageService interviewService = new InterviewManageService();

        Map<String, Integer> interviewStatistic = interviewService.getInterviewStatistic(currentUserId);

        //面试管理汇总
        getModel().setValue("interviewtotalnum", interviewStatistic.get("totalNum"));
        //面试报告
        getModel().setValue("reportnum", interviewStatistic.get("reportNum"));

        //4、会话任务------------------------------------------------------------------------------

        SessionHistoryService sessionHistoryService = new SessionHistoryService();

        DynamicObject[] historyDys = sessionHistoryService.queryHistoryByUserId(currentUserId, Boolean.TRUE);

        // The field shows the array length, so every returned history row counts as one task
        // whatever it contains.
        getModel().setValue("recrutasknum", historyDys.length);

    }


}
