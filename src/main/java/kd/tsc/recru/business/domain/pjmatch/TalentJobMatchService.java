/*
 * Runs skill extraction on job text and stores the matched skills. extractSkill walks a task list
 * and hands each task's map to invokeSkillExtractionWorkflow. That method builds a
 * label-to-skill-id map from the skill library and sends the title, description and every known
 * label to the AI platform. It maps the returned labels back to skill ids and replaces the
 * extracted-skill rows of the owner named in the parameters. The whole skill library is reloaded
 * on every call.
 */
package kd.tsc.recru.business.domain.pjmatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.domain.pjmatch.Knowledge.KnowledgeService;
import kd.tsc.recru.business.infra.aiplatform.AIPlatformClient;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 人岗匹配服务：调用技能抽取工作流，并把抽取到的技能存到岗位画像或人才名下。
 */
public class TalentJobMatchService {

    private static final Log LOG = LogFactory.getLog(TalentJobMatchService.class);

    /** 技能库 */
    private static final String ENTITY_SKILL = "recru_skill";

    /** 抽取到的技能 */
    private static final String ENTITY_EXTRACTED_SKILL = "recru_extracted_skill";

    private static final String OCC_REQUIREMENT_ID = "occ_requirement_id";
    private static final String TALENT_ID = "talent_id";
    private static final String ORIGIN_TABLE = "origin_table";
    private static final String ORIGIN_ID = "origin_id";

    /**
     * 批量抽取：对每个任务（talent_id、origin_table、origin_id、original_job_title、original_job）调用技能抽取工作流。
     */
    public void extractSkill(List<Map<String, String>> taskList) {
        LOG.info("extractSkill task size:{}", taskList.size());
        for (Map<String, String> task : taskList) {
            // The task is copied into a new HashMap to fit the Map<String, Object> parameter. The
            // title is also passed as name, which is used only for logging.
            invokeSkillExtractionWorkflow(task.get("original_job_title"), new HashMap<>(task));
        }
    }

    /**
     * 调用技能抽取工作流：从岗位名称与描述中抽取技能库中的技能，替换参数所指记录（岗位画像或人才的某条经历）名下的技能。
     */
    public void invokeSkillExtractionWorkflow(String name, Map<String, Object> inputParams) {
        LOG.info("invokeSkillExtractionWorkflow name:{}", name);
        Map<String, Long> labelSkillMap = getSkillLabelMap();
        // A missing title or description becomes an empty string rather than "null"; for example,
        // a title of "Engineer" with no description gives "Engineer\n".
        String jobText = asString(inputParams.get("original_job_title")) + "\n" + asString(inputParams.get("original_job"));
        List<String> labels = AIPlatformClient.extractSkills(jobText, new ArrayList<>(labelSkillMap.keySet()));
        // The LinkedHashSet removes duplicates, for example when a skill's preferred name and
        // alias both come back, and keeps first-seen order.
        Set<Long> skillIds = new LinkedHashSet<>();
        for (String label : labels) {
            skillIds.add(labelSkillMap.get(label));
        }
        // 抽取结果挂在岗位画像上，或挂在人才的某条经历（来源表 + 来源 id）上；重新抽取时替换原有结果
        Map<String, Object> owner = new LinkedHashMap<>();
        String occReqId = asString(inputParams.get(OCC_REQUIREMENT_ID));
        // A non-blank occ_requirement_id wins. Otherwise talent_id and origin_id are parsed as
        // longs, and a missing or blank value throws NumberFormatException.
        if (StringUtils.isNotBlank(occReqId)) {
            owner.put("occ_requirement.id", Long.parseLong(occReqId));
        } else {
            owner.put("talent.id", Long.parseLong(asString(inputParams.get(TALENT_ID))));
            owner.put(ORIGIN_TABLE, asString(inputParams.get(ORIGIN_TABLE)));
            owner.put(ORIGIN_ID, Long.parseLong(asString(inputParams.get(ORIGIN_ID))));
        }
        // Joins the owner entries into one AND filter in insertion order. Owner always holds at
        // least one entry, so the filter is non-null at the delete.
        QFilter filter = null;
        for (Map.Entry<String, Object> entry : owner.entrySet()) {
            QFilter condition = new QFilter(entry.getKey(), "=", entry.getValue());
            filter = filter == null ? condition : filter.and(condition);
        }
        HRBaseServiceHelper extractedHelper = new HRBaseServiceHelper(ENTITY_EXTRACTED_SKILL);
        // Deleting before inserting makes a rerun replace earlier results. When no skills match,
        // the owner is left with none.
        extractedHelper.deleteByFilter(new QFilter[]{filter});
        List<DynamicObject> rows = new ArrayList<>(skillIds.size());
        for (Long skillId : skillIds) {
            DynamicObject row = extractedHelper.generateEmptyDynamicObject();
            // Row properties use underscores: occ_requirement.id becomes occ_requirement_id and
            // talent.id becomes talent_id. The filter above used the dotted paths.
            owner.forEach((key, value) -> row.set(key.replace('.', '_'), value));
            row.set("skill_id", skillId);
            rows.add(row);
        }
        if (!rows.isEmpty()) {
            extractedHelper.save(rows.toArray(new DynamicObject[0]));
        }
        LOG.info("invokeSkillExtractionWorkflow name:{}, skills:{}", name, labels);
    }

    /**
     * 技能库中每个首选名与别名对应的技能 id。
     */
    private Map<String, Long> getSkillLabelMap() {
        // An empty filter array loads every skill in the library.
        DynamicObject[] skills = new HRBaseServiceHelper(ENTITY_SKILL).query("id,preferred_label_zh,alternative_labels_zh_tag", new QFilter[0]);
        Map<String, Long> labelSkillMap = new LinkedHashMap<>();
        for (DynamicObject skill : skills) {
            List<String> labels = new ArrayList<>(KnowledgeService.labelsOf(skill.getString("preferred_label_zh"), false));
            labels.addAll(KnowledgeService.labelsOf(skill.getString("alternative_labels_zh_tag"), true));
            for (String label : labels) {
                // putIfAbsent keeps the first skill, in query order, for a label shared by several
                // skills.
                labelSkillMap.putIfAbsent(label, skill.getLong("id"));
            }
        }
        return labelSkillMap;
    }

    private static String asString(Object value) {
        // Maps null to an empty string instead of "null".
        return value == null ? "" : String.valueOf(value);
    }
}
