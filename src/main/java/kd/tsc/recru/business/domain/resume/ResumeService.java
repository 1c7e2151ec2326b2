/*
 * Serves resume data from the resume entity through one helper. It provides calculated list
 * columns, a detail response, rebuilt condensed text, labelling of standard resumes, and counts by
 * channel type. The static getAge and getMaxEducation feed both the list data and the detail.
 * condense turns parsed JSON into the text that updateCondensedResume writes back. loadResumes
 * guards each batch method against a null or empty id list.
 */
package kd.tsc.recru.business.domain.resume;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tsc.recru.business.application.task.ResumeOrJdUploadTask;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.business.infra.util.HRStringUtils;
import kd.tsc.recru.common.vo.ResponseVo;

/**
 * 简历领域服务：列表数据、详情、精简简历、标准简历标注与简历统计
 */
public class ResumeService {

    private static final Log LOG = LogFactory.getLog(ResumeService.class);

    public static final String ENTITY_RESUME = "recru_resume";

    public static final String ENTRY_EDUCATION = "educationentry";

    /** 人才画像状态：已生成 */
    public static final String STRUCT_STATUS_DONE = "20";

    /** 人才画像状态：未生成或生成失败（可重新生成） */
    public static final String STRUCT_STATUS_FAIL = "30";

    /** 标签工具记录的文件类型：简历 */
    public static final String LABEL_FILE_TYPE_RESUME = "1";

    /** 学历由高到低 */
    private static final List<String> EDUCATION_ORDER = Arrays.asList("博士", "硕士", "本科", "大专", "高中");

    /** 外部渠道的渠道类型 */
    private static final List<String> EXTERNAL_CHANNEL_TYPES = Arrays.asList("B", "C", "D", "E");

    /** 精简简历取用的解析字段及其名称 */
    private static final String[][] CONDENSED_FIELDS = {{"name", "姓名"}, {"gender", "性别"}, {"age", "年龄"},
        {"education", "学历"}, {"school", "学校"}, {"major", "专业"}, {"workyears", "工作年限"},
        {"skills", "技能"}, {"position", "求职意向"}};

    private static final String PROJECT = "tsc-recru-business";

    private final HRBaseServiceHelper resumeHelper = new HRBaseServiceHelper(ENTITY_RESUME);

    /**
     * 列表页的计算列数据：简历id -> goodPoint（人才画像摘要）、age（年龄文本）、maxEducation（最高学历）
     */
    public Map<Long, Map<String, Object>> getResumeListDataById(List<Long> resumeIdList) {
        // Ids whose resume is not loaded have no entry in the result.
        Map<Long, Map<String, Object>> result = new HashMap<>(resumeIdList.size());
        for (DynamicObject resume : loadResumes(resumeIdList)) {
            Map<String, Object> data = new HashMap<>(4);
            data.put("goodPoint", resume.getString("goodpoint"));
            data.put("age", getAge(resume));
            data.put("maxEducation", getMaxEducation(resume));
            result.put(resume.getLong("id"), data);
        }
        return result;
    }

    /**
     * 由简历的解析内容重建精简简历
     */
    public void updateCondensedResume(List<Long> resumeIdList) {
        DynamicObject[] resumes = loadResumes(resumeIdList);
        for (DynamicObject resume : resumes) {
            // Overwrites the condensed text of each loaded resume, writing an empty string when
            // the parse content is blank. All resumes are then updated in one call.
            resume.set("condensedresume_tag", condense(resume.getString("parsecontent_tag")));
        }
        resumeHelper.update(resumes);
        LOG.info("updateCondensedResume size:{}", resumes.length);
    }

    /**
     * 简历详情
     */
    public ResponseVo getResumeDetailById(Long resumeId) {
        DynamicObject resume = resumeHelper.loadDynamicObject(resumeId);
        // A missing id returns a failure response with a localized message instead of throwing.
        if (resume == null) {
            return ResponseVo.fail(ResManager.loadKDString("简历不存在。", "ResumeService_0", PROJECT));
        }
        Map<String, Object> detail = new LinkedHashMap<>(16);
        // The LinkedHashMap keeps these keys first, in this order, ahead of the computed and text
        // fields.
        for (String key : new String[]{"id", "number", "name", "gender", "phone", "email", "birthday"}) {
            detail.put(key, resume.get(key));
        }
        detail.put("age", getAge(resume));
        detail.put("maxEducation", getMaxEducation(resume));
        detail.put("goodPoint", resume.getString("goodpoint"));
        detail.put("condensedResume", resume.getString("condensedresume_tag"));
        detail.put("resumeText", resume.getString("resumetxt_tag"));
        List<Map<String, Object>> educations = new ArrayList<>();
        for (DynamicObject row : resume.getDynamicObjectCollection(ENTRY_EDUCATION)) {
            Map<String, Object> education = new LinkedHashMap<>(4);
            education.put("education", row.getString("education"));
            education.put("school", row.getString("school"));
            education.put("major", row.getString("major"));
            educations.add(education);
        }
        detail.put("educations", educations);
        return ResponseVo.success(detail);
    }

    /**
     * 标注标准简历：按标签配置解析各自简历的文本，存为标签工具记录
     *
     * @param standerResumeList 带 id 与 resume.id 的标准简历
     */
    public void labelStanderResume(List<DynamicObject> standerResumeList) {
        List<Long> resumeIds = new ArrayList<>(standerResumeList.size());
        for (DynamicObject stander : standerResumeList) {
            resumeIds.add(stander.getLong("resume.id"));
        }
        ResumeOrJdUploadTask labelTask = new ResumeOrJdUploadTask();
        // The label config is fetched once and reused for every resume.
        Map<String, String> labelConfigMap = labelTask.getLabelConfigMap();
        for (DynamicObject resume : loadResumes(resumeIds)) {
            String text = resume.getString("resumetxt_tag");
            // Resumes without text are skipped, so no label record is made for them.
            if (HRStringUtils.isBlank(text)) {
                continue;
            }
            labelTask.saveLabelTool(resume.getString("name"), LABEL_FILE_TYPE_RESUME, text, labelConfigMap);
        }
    }

    /**
     * 简历统计：totalNum 全部简历，externalNum 来自外部类型渠道的简历，internalNum 其余简历
     */
    public Map<String, Integer> getResumeStatistic() {
        int total = resumeHelper.count(new QFilter[0]);
        // Internal is total minus external, so resumes with any other channel type or no channel
        // count as internal; for example, 100 total and 30 external give 70 internal.
        int external = resumeHelper.count(new QFilter[]{new QFilter("districhannel.channeltype", "in", EXTERNAL_CHANNEL_TYPES)});
        Map<String, Integer> statistic = new HashMap<>(4);
        statistic.put("totalNum", total);
        statistic.put("externalNum", external);
        statistic.put("internalNum", total - external);
        return statistic;
    }

    /**
     * 年龄文本：有出生日期时按其算周岁，否则取年龄字段，都没有为空串
     */
    public static String getAge(DynamicObject resume) {
        Date birthday = resume.getDate("birthday");
        if (birthday != null) {
            // Converts the birthday with the system default zone, then counts whole years only; a
            // birthday one day short of 24 years ago gives 23.
            LocalDate birth = birthday.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            return String.valueOf(Period.between(birth, LocalDate.now()).getYears());
        }
        // The age field is used only when there is no birthday; 0 or a negative value yields an
        // empty string.
        int age = resume.getInt("age");
        return age > 0 ? String.valueOf(age) : "";
    }

    /**
     * 教育经历中的最高学历；不认识的学历排在认识的之后，没有教育经历为空串
     */
    public static String getMaxEducation(DynamicObject resume) {
        String max = "";
        // Starting at MAX_VALUE lets the first non-blank education always win the first
        // comparison. An unknown education gets rank 5, the list size, so it loses to any known
        // one but is still returned when it is the only kind present. For rows 大专 and 硕士, 硕士 wins
        // with rank 1.
        int maxRank = Integer.MAX_VALUE;
        for (DynamicObject row : resume.getDynamicObjectCollection(ENTRY_EDUCATION)) {
            String education = row.getString("education");
            if (HRStringUtils.isBlank(education)) {
                continue;
            }
            int rank = EDUCATION_ORDER.indexOf(education);
            rank = rank < 0 ? EDUCATION_ORDER.size() : rank;
            if (rank < maxRank) {
                maxRank = rank;
                max = education;
            }
        }
        return max;
    }

    /**
     * 由解析内容（JSON）拼出精简简历：每个有值的字段一行“名称：值”
     */
    static String condense(String parseContent) {
        if (HRStringUtils.isBlank(parseContent)) {
            return "";
        }
        // Keys missing from the JSON return null and are skipped below.
        Map<String, Object> fields = JSON.parseObject(parseContent);
        StringBuilder condensed = new StringBuilder();
        for (String[] field : CONDENSED_FIELDS) {
            Object value = fields.get(field[0]);
            if (value != null && !HRStringUtils.isBlank(value.toString())) {
                // A newline goes before every line except the first, so a name and an age of 30
                // give "姓名：<name>\n年龄：30". Non-string values are appended through toString.
                condensed.append(condensed.length() == 0 ? "" : "\n").append(field[1]).append("：").append(value);
            }
        }
        return condensed.toString();
    }

    private DynamicObject[] loadResumes(List<Long> resumeIdList) {
        // Null or empty lists return an empty array without querying.
        if (resumeIdList == null || resumeIdList.isEmpty()) {
            return new DynamicObject[0];
        }
        return resumeHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", resumeIdList)});
    }
}
