/*
 * Generates talent portraits for resumes through the AI platform while quota remains. It checks
 * the quota through SkuRightApp, loads the resumes and asks for one portrait per resume. It
 * records one quota use per portrait obtained and updates each resume on its own.
 */
package kd.tsc.recru.business.application.resume;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.application.right.SkuRightApp;
import kd.tsc.recru.business.domain.resume.ResumeService;
import kd.tsc.recru.business.domain.rights.BizReqMappingDomainService;
import kd.tsc.recru.business.domain.rights.RightRecordDomainService;
import kd.tsc.recru.business.domain.rights.SkuRightService;
import kd.tsc.recru.business.infra.aiplatform.AIPlatformClient;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 简历应用服务：生成人才画像
 */
public class ResumeApp {

    private static final Log LOG = LogFactory.getLog(ResumeApp.class);

    /**
     * 经 AI 平台为简历生成人才画像，每生成一份用一份人才画像额度；额度用完（或未购买）时不再生成
     *
     * @param resumeIds 简历id
     * @param options   生成选项
     */
    public void generateTalentProfile(List<Long> resumeIds, Map<String, Object> options) {
        // Null or empty input returns before any quota lookup.
        if (resumeIds == null || resumeIds.isEmpty()) {
            return;
        }
        SkuRightApp skuRightApp = new SkuRightApp(new RightRecordDomainService(), new BizReqMappingDomainService(),
                new SkuRightService());
        Map<String, Object> talentQuota = skuRightApp.getTalentQuota();
        // Read before the status check; getQuota always fills data, with left 0 when the right is
        // not bought.
        int left = ((Number) ((Map<?, ?>) talentQuota.get("data")).get("left")).intValue();
        if (!SkuRightApp.STATUS_BOUGHT.equals(talentQuota.get("status")) || left <= 0) {
            LOG.info("generateTalentProfile no talent quota:{}", talentQuota);
            return;
        }
        HRBaseServiceHelper resumeHelper = new HRBaseServiceHelper(ResumeService.ENTITY_RESUME);
        DynamicObject[] resumes = resumeHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", resumeIds)});
        for (DynamicObject resume : resumes) {
            // The local count drops only on success, so failed portraits use no quota. For
            // example, with left 2 and resumes A, B, C, D where A fails, B and C take the quota
            // and D is not processed.
            if (left <= 0) {
                break;
            }
            String portrait = AIPlatformClient.talentPortrait(resume.getString("resumetxt_tag"));
            // A blank portrait marks the resume as failed, and the resume is still saved.
            if (HRStringUtils.isBlank(portrait)) {
                resume.set("structstatus", ResumeService.STRUCT_STATUS_FAIL);
            } else {
                resume.set("goodpoint", portrait);
                resume.set("structstatus", ResumeService.STRUCT_STATUS_DONE);
                skuRightApp.useTalentQuota(resume.getLong("id"));
                left--;
            }
            resumeHelper.updateOne(resume);
        }
    }
}
