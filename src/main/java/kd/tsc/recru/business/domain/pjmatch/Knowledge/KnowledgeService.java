/*
 * Maintains knowledge-base rows for occupation and skill labels. A caller looks up the vector
 * config for a type and field, can clear a base's rows pointing at given source records, then adds
 * one row per label read from the source entity. Each row carries an embedding when the config
 * names a vector model. labelsOf is also used on its own elsewhere to split label text. The class
 * is a singleton with no mutable state.
 */
package kd.tsc.recru.business.domain.pjmatch.Knowledge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.infra.aiplatform.AIKnowledgeService;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 本体知识库服务：把职位、技能的首选与替代标签连同向量写入知识库，或清除。
 */
public class KnowledgeService {

    private static final Log LOG = LogFactory.getLog(KnowledgeService.class);

    private static final KnowledgeService INSTANCE = new KnowledgeService();

    /** AI 基础库配置（类型、字段、向量模型） */
    private static final String KNOWLEDGE_CONFIG = "recru_knowledgeconfig";
    /** 知识库实体 -> 指向本体的字段 */
    private static final Map<String, String> BASE_REF_FIELDS = ImmutableMap.of(
        "recru_occupationkbase", "occupation", "recru_skillkbase", "skill");
    /** 替代标签文本里多个标签的分隔 */
    private static final String LABEL_SEPARATOR = "[\\r\\n,，;；]+";
    private static final String PREFERRED = "preferred";
    private static final String ALTERNATIVE = "alternative";

    private KnowledgeService() {
    }

    public static KnowledgeService getInstance() {
        return INSTANCE;
    }

    /**
     * 删除知识库 baseEntity 中指向这些本体的行。
     */
    public void clearOldLabelMappings(String baseEntity, List<Long> ids) {
        // The number of deleted rows is only logged, not returned.
        int count = new HRBaseServiceHelper(baseEntity).deleteByFilter(
            new QFilter[]{new QFilter(BASE_REF_FIELDS.get(baseEntity), "in", ids)});
        LOG.info("deleted {} rows of {}", count, baseEntity);
    }

    /**
     * 类型（occupation、skill）与标签字段对应的 AI 基础库配置，没有为 null。
     */
    public DynamicObject getKnowledgeConfig(String type, String field) {
        QFilter filter = new QFilter("type", "=", type).and(new QFilter("field", "=", field));
        return new HRBaseServiceHelper(KNOWLEDGE_CONFIG).queryOne("id,type,field,vectormodel", new QFilter[]{filter});
    }

    /**
     * 把本体 sourceEntity 中这些记录的标签（labelField；替代标签时一个文本含多个）各写成知识库的一行：
     * 指向本体、标明首选或替代，并带配置的向量模型算出的向量（没有配置时不带向量）。
     */
    public void addLabelToKnowledgeBase(DynamicObject config, String baseEntity, String sourceEntity, List<Long> ids,
                                        String refField, String labelField, boolean alternative) {
        // Null or empty ids return before any query, embedding or save.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // With no config or a blank model, rows are saved without vectormodel and vector, and no
        // embedding call is made.
        String model = config == null ? null : config.getString("vectormodel");
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper(baseEntity);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject source : new HRBaseServiceHelper(sourceEntity).query("id," + labelField,
            new QFilter[]{new QFilter("id", "in", ids)})) {
            for (String label : labelsOf(source.getString(labelField), alternative)) {
                DynamicObject row = baseHelper.generateEmptyDynamicObject();
                // The reference is written through refField's _id property, using the source
                // record's primary key.
                row.set(refField + "_id", source.getPkValue());
                row.set("label", label);
                row.set("labeltype", alternative ? ALTERNATIVE : PREFERRED);
                if (!HRStringUtils.isBlank(model)) {
                    row.set("vectormodel", model);
                    // Each label is embedded in its own call, and the resulting vector is stored
                    // as JSON text.
                    row.set("vector", JSON.toJSONString(AIKnowledgeService.getInstance().embed(model, label)));
                }
                rows.add(row);
            }
        }
        // All rows go out in one save call; nothing is saved when no source record has labels.
        if (!rows.isEmpty()) {
            baseHelper.save(rows.toArray(new DynamicObject[0]));
        }
        LOG.info("added {} {} labels to {}", rows.size(), alternative ? ALTERNATIVE : PREFERRED, baseEntity);
    }

    /**
     * 标签文本里的标签：首选标签为整段文本，替代标签按分隔符拆开；去掉首尾空白与空标签。
     */
    public static List<String> labelsOf(String text, boolean alternative) {
        // Null or blank text gives an immutable empty list.
        if (HRStringUtils.isBlank(text)) {
            return Collections.emptyList();
        }
        List<String> labels = new ArrayList<>();
        // Preferred text is kept whole even if it contains separators, so "Java, SQL" stays one
        // label; only alternative text is split. Each piece is checked for blankness before
        // trimming.
        for (String label : alternative ? text.split(LABEL_SEPARATOR) : new String[]{text}) {
            if (!HRStringUtils.isBlank(label)) {
                labels.add(label.trim());
            }
        }
        return labels;
    }
}
