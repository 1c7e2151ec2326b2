/*
 * Works out how much of a bought right remains. A business key maps to a right type, the bought
 * total comes from SkuRightService, and the used count comes from RightRecordDomainService.
 * getTalentQuota and getInterviewQuota return the same map shape. useTalentQuota records one use
 * against a resume under the talent-portrait right type.
 */
package kd.tsc.recru.business.application.right;

import java.util.HashMap;
import java.util.Map;

import kd.tsc.recru.business.domain.rights.BizReqMappingDomainService;
import kd.tsc.recru.business.domain.rights.RightRecordDomainService;
import kd.tsc.recru.business.domain.rights.SkuRightService;

/**
 * SKU 权益应用服务：已购权益减去已用记录得出剩余额度
 */
public class SkuRightApp {

    /** 已购买 */
    public static final String STATUS_BOUGHT = "1";

    /** 未购买 */
    public static final String STATUS_NONE = "0";

    private final RightRecordDomainService rightRecordDomainService;

    private final BizReqMappingDomainService bizReqMappingDomainService;

    private final SkuRightService skuRightService;

    public SkuRightApp(RightRecordDomainService rightRecordDomainService,
            BizReqMappingDomainService bizReqMappingDomainService, SkuRightService skuRightService) {
        this.rightRecordDomainService = rightRecordDomainService;
        this.bizReqMappingDomainService = bizReqMappingDomainService;
        this.skuRightService = skuRightService;
    }

    /**
     * 人才画像生成额度：status 为 "1"（已购买）或 "0"（未购买），data 含 total 与 left
     */
    public Map<String, Object> getTalentQuota() {
        return getQuota(BizReqMappingDomainService.BIZ_TALENT_PORTRAIT);
    }

    /**
     * 电话面试邀约额度，结构同 getTalentQuota
     */
    public Map<String, Object> getInterviewQuota() {
        return getQuota(BizReqMappingDomainService.BIZ_PHONE_INTERVIEW);
    }

    /**
     * 使用一份人才画像生成额度
     */
    public void useTalentQuota(long resumeId) {
        rightRecordDomainService.recordUse(
                bizReqMappingDomainService.getRightType(BizReqMappingDomainService.BIZ_TALENT_PORTRAIT), resumeId);
    }

    /**
     * Counts as paid only when the bought map's paid entry is Boolean.TRUE. Otherwise total and
     * left stay 0 and status is "0".
     */
    private Map<String, Object> getQuota(String biz) {
        String rightType = bizReqMappingDomainService.getRightType(biz);
        Map<String, Object> bought = skuRightService.queryBoughtRight(rightType);
        boolean paid = bought != null && Boolean.TRUE.equals(bought.get("paid"));
        int total = 0;
        int left = 0;
        if (paid) {
            // A paid right without a total entry counts as total 0.
            total = ((Number) bought.getOrDefault("total", 0)).intValue();
            // Clamped at zero: with total 10 and 12 recorded uses, left is 0, not -2.
            left = Math.max(0, total - rightRecordDomainService.countUsed(rightType));
        }
        // Builds new maps on every call; callers read status, data.total and data.left.
        Map<String, Object> data = new HashMap<>(4);
        data.put("total", total);
        data.put("left", left);
        Map<String, Object> quota = new HashMap<>(4);
        quota.put("status", paid ? STATUS_BOUGHT : STATUS_NONE);
        quota.put("data", data);
        return quota;
    }
}
