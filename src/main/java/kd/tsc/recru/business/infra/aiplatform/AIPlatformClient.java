/*
 * Static wrappers over remote calls to the AI platform service (cloud ai, app aip, service
 * AIPlatformService). Each public method passes its arguments to invoke under a method name equal
 * to its own. invoke then casts the untyped result to the declared return type. If the remote side
 * returns another shape, the error appears only when the caller uses the value, as a
 * ClassCastException.
 */
package kd.tsc.recru.business.infra.aiplatform;

import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * AI 平台客户端：经服务分发调用 AI 平台的工作流与向量服务。
 */
public class AIPlatformClient {

    private static final String CLOUD = "ai";
    private static final String APP = "aip";
    private static final String SERVICE = "AIPlatformService";

    private AIPlatformClient() {
    }

    /**
     * T is inferred from the caller's return type, and the cast is unchecked. embeddingModels
     * passes no arguments, so args is an empty array.
     */
    @SuppressWarnings("unchecked")
    private static <T> T invoke(String method, Object... args) {
        return (T) DispatchServiceHelper.invokeBizService(CLOUD, APP, SERVICE, method, args);
    }

    /** 解析简历文本为字段 */
    public static Map<String, Object> parseResume(String text) {
        return invoke("parseResume", text);
    }

    /** 按标签配置（键 -> 标签名）解析文本 */
    public static Map<String, Object> parseLabels(String text, Map<String, String> labelConfig) {
        return invoke("parseLabels", text, labelConfig);
    }

    /** 从岗位文本中抽取技能 */
    public static List<String> extractSkills(String jobText, List<String> skillLabels) {
        return invoke("extractSkills", jobText, skillLabels);
    }

    /** 由岗位出面试题 */
    public static List<String> generateQuestions(String positionName, String requirement, int count) {
        return invoke("generateQuestions", positionName, requirement, count);
    }

    /** 由问答（question、answer）打分 */
    public static Map<String, Object> scoreInterview(List<Map<String, String>> qa) {
        return invoke("scoreInterview", qa);
    }

    /** 生成人才画像概述 */
    public static String talentPortrait(String resumeText) {
        return invoke("talentPortrait", resumeText);
    }

    /** 平台提供的向量模型（name、number） */
    public static List<Map<String, String>> embeddingModels() {
        return invoke("embeddingModels");
    }

    /** 文本向量 */
    public static List<Double> embed(String model, String text) {
        return invoke("embed", model, text);
    }
}
