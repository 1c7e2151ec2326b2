/*
 * A single shared instance passes embedding-model and text-vector requests to AIPlatformClient.
 * Each method forwards its arguments unchanged, so its results and failures are those of the
 * remote call.
 */
package kd.tsc.recru.business.infra.aiplatform;

import java.util.List;
import java.util.Map;

/**
 * AI 基础库服务：向量模型列表与文本向量。
 */
public class AIKnowledgeService {

    private static final AIKnowledgeService INSTANCE = new AIKnowledgeService();

    private AIKnowledgeService() {
    }

    public static AIKnowledgeService getInstance() {
        return INSTANCE;
    }

    /**
     * AI 平台提供的向量模型，每个含 name、number。
     */
    public List<Map<String, String>> getEmbeddingModel() {
        return AIPlatformClient.embeddingModels();
    }

    /**
     * 用向量模型 model 计算文本的向量。
     */
    public List<Double> embed(String model, String text) {
        return AIPlatformClient.embed(model, text);
    }
}
