/*
 * Maps client resume-parse outcomes to stored status codes: "20" for finished and "30" for failed.
 */
package kd.tsc.recru.common.dto;

/**
 * 简历客户端解析状态
 */
public enum ClientParseStatusEnum {

    /** 解析完成 */
    FINISHED("20"),

    /** 解析失败 */
    FAILED("30");

    private final String status;

    ClientParseStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
