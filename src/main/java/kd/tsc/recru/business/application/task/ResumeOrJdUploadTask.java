/*
 * Task that turns uploaded files into label tool records. execute loads the label configuration
 * once and hands each attachment's text to saveLabelTool through UploadFileHelper.handleFiles. It
 * publishes the per-file results as the task's result data. saveLabelTool has the AI platform
 * parse the text against the configuration, then stores the file name, file type, full text and
 * parse result as JSON.
 */
package kd.tsc.recru.business.application.task;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.tsc.recru.business.infra.aiplatform.AIPlatformClient;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 简历或JD上传任务：读取每个附件，按标签配置解析标签，保存为标签工具记录，并交回每个文件的结果。
 */
public class ResumeOrJdUploadTask extends AbstractTask {

    /** 标签工具记录 */
    private static final String ENTITY_LABEL_TOOL = "recru_labeltool";

    /** 标签配置 */
    private static final String ENTITY_LABEL_CONFIG = "recru_labelconfig";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        String fileType = (String) params.get("fileType");
        // Loaded once, so every file in the batch is parsed against the same configuration.
        Map<String, String> labelConfigMap = getLabelConfigMap();
        setResultData(UploadFileHelper.handleFiles((String) params.get("attachData"),
            (attachment, text) -> saveLabelTool((String) attachment.get("name"), fileType, text, labelConfigMap)));
    }

    /**
     * 按标签配置解析文本，并保存为标签工具记录（文件名、文件类型、全文、按标签名存放的解析结果 JSON）。
     */
    public DynamicObject saveLabelTool(String fileName, String fileType, String text, Map<String, String> labelConfigMap) {
        Map<String, Object> labels = AIPlatformClient.parseLabels(text, labelConfigMap);
        HRBaseServiceHelper labelToolHelper = new HRBaseServiceHelper(ENTITY_LABEL_TOOL);
        DynamicObject labelTool = labelToolHelper.generateEmptyDynamicObject();
        labelTool.set("filename", fileName);
        labelTool.set("filetype", fileType);
        labelTool.set("detailinfo_tag", text);
        labelTool.set("parseLabel_tag", JSON.toJSONString(labels));
        labelToolHelper.saveOne(labelTool);
        return labelTool;
    }

    /**
     * 标签配置：标签键 -> 标签名，按标签键排序。
     */
    public Map<String, String> getLabelConfigMap() {
        // An empty filter array selects every configuration, ordered by number.
        DynamicObject[] configs = new HRBaseServiceHelper(ENTITY_LABEL_CONFIG).query("number,name", new QFilter[0], "number asc");
        // Insertion order keeps the number order; a repeated number keeps the name from its last
        // row.
        Map<String, String> labelConfigMap = new LinkedHashMap<>(configs.length);
        for (DynamicObject config : configs) {
            labelConfigMap.put(config.getString("number"), config.getString("name"));
        }
        return labelConfigMap;
    }
}
