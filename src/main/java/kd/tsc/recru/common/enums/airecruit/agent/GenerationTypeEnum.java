/*
 * Maps how a resume was produced to its stored code: "1" for an uploaded original, "2" for
 * imported text.
 */
package kd.tsc.recru.common.enums.airecruit.agent;

/**
 * 简历生成方式
 */
public enum GenerationTypeEnum {

    /** 原件上传 */
    ORIGIN_UPLOAD("1"),

    /** 文本导入 */
    TEXT_IMPORT("2");

    private final String code;

    GenerationTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
