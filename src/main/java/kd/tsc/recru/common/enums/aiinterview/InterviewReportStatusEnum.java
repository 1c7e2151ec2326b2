/*
 * Holds the stored code of an AI interview report state; COMPLETED with "20" is its only constant.
 */
package kd.tsc.recru.common.enums.aiinterview;

/**
 * AI面试报告状态
 */
public enum InterviewReportStatusEnum {

    /** 已完成 */
    COMPLETED("20");

    private final String code;

    InterviewReportStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
