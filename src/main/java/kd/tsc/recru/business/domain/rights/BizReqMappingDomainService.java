/*
 * Maps a business request code to the rights type it is charged against. Only the phone interview
 * code maps to phoneinterview; every other value, including null, falls back to talentportrait.
 */
package kd.tsc.recru.business.domain.rights;

/**
 * 业务请求与计费权益的对应：人才画像、电话邀约各对应一类权益
 */
public class BizReqMappingDomainService {

    /** 人才画像生成 */
    public static final String BIZ_TALENT_PORTRAIT = "talent";

    /** 电话面试邀约 */
    public static final String BIZ_PHONE_INTERVIEW = "interview";

    private static final String RIGHT_TALENT_PORTRAIT = "talentportrait";
    private static final String RIGHT_PHONE_INTERVIEW = "phoneinterview";

    /**
     * 业务对应的权益类型
     */
    public String getRightType(String biz) {
        return BIZ_PHONE_INTERVIEW.equals(biz) ? RIGHT_PHONE_INTERVIEW : RIGHT_TALENT_PORTRAIT;
    }
}
