/*
 * AI 平台替身（stand-in）：真实的大模型工作流与向量服务在此无法获得。
 * 每个方法都从输入算出一个简单、确定的答案（从文本中找字段、在文本中找技能、由岗位出题、由回答打分、由文本算向量），
 * 不返回固定答复。业务层经 DispatchServiceHelper.invokeBizService("ai", "aip", "AIPlatformService", ...) 调用它。
 */
package stub.aiplatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AI 平台替身：简历解析、标签解析、技能抽取、面试出题与评分、人才画像、向量模型。
 */
public class AIPlatformStub {

    private static final Pattern PHONE = Pattern.compile("(?<!\\d)1[3-9]\\d{9}(?!\\d)");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern LINE = Pattern.compile("^\\s*([^:：\\n]{1,20})\\s*[:：]\\s*(.+?)\\s*$", Pattern.MULTILINE);
    private static final Pattern BIRTHDAY = Pattern.compile("(19|20)\\d{2}-\\d{2}-\\d{2}");
    private static final List<String> EDUCATIONS = Arrays.asList("博士", "硕士", "本科", "大专", "高中");

    /** 简历字段与文本中可能出现的字段名 */
    private static final String[][] RESUME_KEYS = {
        {"name", "姓名", "name"}, {"gender", "性别", "gender"}, {"school", "学校", "毕业院校", "school"},
        {"major", "专业", "major"}, {"workyears", "工作年限", "workyears"}, {"skills", "技能", "skills"},
        {"position", "岗位", "求职意向", "position"}};

    /**
     * 从简历文本中找出字段：冒号分隔的行、手机号、邮箱、出生日期（及年龄）与最高学历。
     */
    public Map<String, Object> parseResume(String text) {
        String content = text == null ? "" : text;
        Map<String, Object> result = new LinkedHashMap<>();
        Map<String, String> lines = lines(content);
        for (String[] keys : RESUME_KEYS) {
            for (int i = 1; i < keys.length; i++) {
                String value = lines.get(keys[i].toLowerCase());
                if (value != null) {
                    result.put(keys[0], value);
                    break;
                }
            }
        }
        Matcher phone = PHONE.matcher(content);
        if (phone.find()) {
            result.put("phone", phone.group());
        }
        Matcher email = EMAIL.matcher(content);
        if (email.find()) {
            result.put("email", email.group());
        }
        Matcher birthday = BIRTHDAY.matcher(content);
        if (birthday.find()) {
            result.put("birthday", birthday.group());
            int year = Integer.parseInt(birthday.group().substring(0, 4));
            result.put("age", Calendar.getInstance().get(Calendar.YEAR) - year);
        }
        for (String education : EDUCATIONS) {
            if (content.contains(education)) {
                result.put("education", education);
                break;
            }
        }
        return result;
    }

    /**
     * 按标签配置（键 -> 标签名）从文本中找出每个标签的值：标签名后冒号之后的内容，出现多次时为数组。
     */
    public Map<String, Object> parseLabels(String text, Map<String, String> labelConfig) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (text == null || labelConfig == null) {
            return result;
        }
        for (String label : labelConfig.values()) {
            Matcher matcher = Pattern.compile(Pattern.quote(label) + "\\s*[:：]\\s*([^\\n]+)").matcher(text);
            List<String> values = new ArrayList<>();
            while (matcher.find()) {
                values.add(matcher.group(1).trim());
            }
            if (values.size() == 1) {
                result.put(label, values.get(0));
            } else if (!values.isEmpty()) {
                result.put(label, values);
            }
        }
        return result;
    }

    /**
     * 技能抽取：候选技能中出现在岗位文本里的那些。
     */
    public List<String> extractSkills(String jobText, List<String> skillLabels) {
        List<String> found = new ArrayList<>();
        if (jobText == null || skillLabels == null) {
            return found;
        }
        String lower = jobText.toLowerCase();
        for (String label : skillLabels) {
            if (label != null && !label.isEmpty() && lower.contains(label.toLowerCase()) && !found.contains(label)) {
                found.add(label);
            }
        }
        return found;
    }

    /**
     * 由岗位名称与要求出题：要求中的每一句一题，不足时补岗位经验题。
     */
    public List<String> generateQuestions(String positionName, String requirement, int count) {
        List<String> questions = new ArrayList<>();
        if (requirement != null) {
            for (String sentence : requirement.split("[。；;\\n]")) {
                if (questions.size() < count && !sentence.trim().isEmpty()) {
                    questions.add("请结合您的经历谈谈：" + sentence.trim());
                }
            }
        }
        for (int i = questions.size(); i < count; i++) {
            questions.add("请介绍您在" + positionName + "岗位上的第" + (i + 1) + "项相关经验");
        }
        return questions;
    }

    /**
     * 由问答打分：每题按回答长度计分（每字 2 分，封顶 100），总分取平均。
     */
    public Map<String, Object> scoreInterview(List<Map<String, String>> qa) {
        int total = 0;
        int answered = 0;
        int size = qa == null ? 0 : qa.size();
        for (int i = 0; i < size; i++) {
            String answer = qa.get(i).get("answer");
            int length = answer == null ? 0 : answer.trim().length();
            if (length > 0) {
                answered++;
            }
            // Each answer scores twice its trimmed length, capped at 100, so 30 characters give
            // 60. Blank answers still count in the divisor. A model-based scorer would judge what
            // an answer says, not how long it is.
            total += Math.min(100, length * 2);
        }
        int score = size == 0 ? 0 : total / size;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("score", score);
        result.put("evaluation", "共" + size + "题，作答" + answered + "题，平均得分" + score);
        return result;
    }

    /**
     * 人才画像：由简历中找到的字段拼出的简短概述。
     */
    public String talentPortrait(String resumeText) {
        Map<String, Object> fields = parseResume(resumeText);
        StringBuilder summary = new StringBuilder();
        for (String key : new String[]{"name", "education", "school", "major", "workyears", "skills"}) {
            Object value = fields.get(key);
            if (value != null) {
                summary.append(summary.length() == 0 ? "" : "，").append(value);
            }
        }
        return summary.toString();
    }

    /**
     * 平台提供的向量模型（名称与编码）。
     */
    public List<Map<String, String>> embeddingModels() {
        List<Map<String, String>> models = new ArrayList<>();
        for (String[] model : new String[][]{{"通用向量模型", "text-embedding-base"}, {"中文向量模型", "text-embedding-zh"}}) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("name", model[0]);
            item.put("number", model[1]);
            models.add(item);
        }
        return models;
    }

    /**
     * 由模型与文本算出一个确定的 8 维单位向量。
     */
    public List<Double> embed(String model, String text) {
        double[] vector = new double[8];
        String source = String.valueOf(model) + "|" + String.valueOf(text);
        for (int i = 0; i < source.length(); i++) {
            // The vector is a sum of character codes, each weighted by its position and folded
            // into 8 slots, then scaled to unit length. Texts with similar meaning need not get
            // nearby vectors, unlike a trained embedding model, whose vectors follow meaning.
            vector[i % vector.length] += source.charAt(i) * (i + 1);
        }
        double norm = 0;
        for (double v : vector) {
            norm += v * v;
        }
        norm = Math.sqrt(norm);
        List<Double> result = new ArrayList<>(vector.length);
        for (double v : vector) {
            result.add(norm == 0 ? 0 : v / norm);
        }
        return result;
    }

    private static Map<String, String> lines(String content) {
        Map<String, String> lines = new LinkedHashMap<>();
        Matcher matcher = LINE.matcher(content);
        while (matcher.find()) {
            lines.putIfAbsent(matcher.group(1).trim().toLowerCase(), matcher.group(2));
        }
        return lines;
    }
}
