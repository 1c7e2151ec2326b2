/*
 * Holds the AI interview license group id as a constant.
 */
package kd.tsc.recru.common.constant;

/**
 * 招聘许可常量
 */
public class RecruitCertConstants {

    /** AI面试许可分组id */
    public static final String RECRUIT_INTERVIEW_ID = "tsc_recru_aiinterview";

    private RecruitCertConstants() {
    }
}
