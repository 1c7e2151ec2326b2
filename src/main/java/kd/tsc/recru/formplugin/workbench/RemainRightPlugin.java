/*
 * Fills three counters on a workbench form before its data is bound. The remaining talent-search
 * quota and remaining phone-invitation quota both come from a SkuRightApp built over three new
 * domain services. The third counter is the licensed total for the recruiting channel. Each quota
 * map is checked on its own, so a failed talent result still lets the invitation and channel
 * fields be set.
 */
package kd.tsc.recru.formplugin.workbench;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.tsc.recru.business.application.right.SkuRightApp;
import kd.tsc.recru.business.domain.rights.BizReqMappingDomainService;
import kd.tsc.recru.business.domain.rights.RightRecordDomainService;
import kd.tsc.recru.business.domain.rights.SkuRightService;
import kd.tsc.recru.common.constant.RecruitCertConstants;

public class RemainRightPlugin extends AbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(RemainRightPlugin.class);


    @Override
    public void beforeBindData(EventObject e) {

        super.beforeBindData(e);

        // A new SkuRightApp is built on every bind, and no instance is kept between calls.
        SkuRightApp skuRightService = new SkuRightApp(new RightRecordDomainService(), new BizReqMappingDomainService(), new SkuRightService());

        //人才寻访剩余次数显示
        Map<String, Object> talentQuota = skuRightService.getTalentQuota();
        LOG.info("RemainRightPlugin talentQuota:{}", talentQuota);

        // Only the String "1" counts as success. A missing status defaults to "0", and a numeric 1
        // would not match, so in both cases the field is left unset.
        Object talentStatus = talentQuota.getOrDefault("status", "0");

        if ("1".equals(talentStatus)) {
            Object dataObj = talentQuota.get("data");
            if (dataObj instanceof Map) {
                Map<String, Object> first = (Map<String, Object>) dataObj;
                // The value goes through String.valueOf first, so 7 and "7" both parse to 7. A
                // non-numeric value throws NumberFormatException and stops the rest of the method.
                int left = Integer.parseInt(String.valueOf(first.getOrDefault("left", "0")));
                getModel().setValue("portraitnum", left);
            }
        }


        //电话邀约剩余次数显示
        Map<String, Object> interviewQuota = skuRightService.getInterviewQuota();
        LOG.info("RemainRightPlugin interviewQuota:{}", interviewQuota);

        Object interviewStatus = interviewQuota.getOrDefault("status", "0");

        if ("1".equals(interviewStatus)) {
            Object dataObj = interviewQuota.get("data");
            if (dataObj instanceof Map) {
                Map<String, Object> first = (Map<String, Object>) dataObj;
                int left = Integer.parseInt(String.valueOf(first.getOrDefault("left", "0")));
                getModel().setValue("invitationnum", left);
            }
        }


        //招聘渠道剩余数量显示
        int totalNumber = LicenseServiceHelper.getTotalNumber(RecruitCertConstants.RECRUIT_INTERVIEW_ID);
        LOG.info("RemainRightPlugin totalNumber:{}", totalNumber);
        getModel().setValue("channelsnum", totalNumber);

    }
}
