/*
 * Task that creates a resume from each uploaded file. For every attachment with text, newResume
 * builds the resume from the AI platform's parse. The resume is saved, the file is attached to it,
 * and ResumeApp generates its talent portrait, which may use quota. UploadFileHelper.handleFiles
 * catches exceptions per file, so one failing file does not stop the rest. Steps already done for
 * a failed file stay done.
 */
package kd.tsc.recru.business.application.task;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.tsc.recru.business.application.resume.ResumeApp;
import kd.tsc.recru.business.domain.resume.ResumeService;
import kd.tsc.recru.business.infra.aiplatform.AIPlatformClient;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;
import kd.tsc.recru.common.dto.ClientParseStatusEnum;
import kd.tsc.recru.common.enums.airecruit.agent.GenerationTypeEnum;

/**
 * 简版简历上传任务：逐个读取附件，经 AI 平台解析为简历保存（附件挂在简历上），生成人才画像，交回每个文件的结果
 */
public class ResumeUploadTaskV2 extends AbstractTask {

    private static final String ATTACHMENT_PANEL = "attachmentpanel";

    /** 简历摘要文本的长度 */
    private static final int RESUME_TEXT_LENGTH = 50;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        // An absent id becomes 0, and 0 leaves the channel field unset.
        long channelId = toLong(params.get("channelDataId"));
        long distriChannelId = toLong(params.get("distriChannelId"));
        HRBaseServiceHelper resumeHelper = new HRBaseServiceHelper(ResumeService.ENTITY_RESUME);
        setResultData(UploadFileHelper.handleFiles((String) params.get("attachdata"), (attachment, text) -> {
            DynamicObject resume = newResume(resumeHelper, text, channelId, distriChannelId);
            // Saved before the upload because the attachment is stored against the resume's
            // primary key.
            resumeHelper.saveOne(resume);
            AttachmentServiceHelper.upload(ResumeService.ENTITY_RESUME, resume.getPkValue(), ATTACHMENT_PANEL,
                    Collections.singletonList(attachment));
            // Runs after the save so ResumeApp can load the resume by id. The failed structstatus
            // set in newResume is overwritten when a portrait is generated.
            new ResumeApp().generateTalentProfile(Collections.singletonList(resume.getLong("id")), new HashMap<>());
        }));
    }

    /**
     * 由文件文本与 AI 平台解析出的字段建一份原件上传的简历
     */
    private static DynamicObject newResume(HRBaseServiceHelper resumeHelper, String text, long channelId,
            long distriChannelId) throws ParseException {
        // Only non-null parsed values are copied, so fields the parse did not return stay empty.
        Map<String, Object> parsed = AIPlatformClient.parseResume(text);
        DynamicObject resume = resumeHelper.generateEmptyDynamicObject();
        for (String key : new String[]{"name", "gender", "phone", "email", "age"}) {
            if (parsed.get(key) != null) {
                resume.set(key, parsed.get(key));
            }
        }
        if (parsed.get("birthday") != null) {
            // Expects yyyy-MM-dd; any other form throws ParseException, and the file is reported
            // as failed.
            resume.set("birthday", new SimpleDateFormat("yyyy-MM-dd").parse((String) parsed.get("birthday")));
        }
        // One education row is added when either education or school was parsed; missing keys in
        // the row become empty strings.
        if (parsed.get("education") != null || parsed.get("school") != null) {
            DynamicObject education = resume.getDynamicObjectCollection(ResumeService.ENTRY_EDUCATION).addNew();
            for (String key : new String[]{"education", "school", "major"}) {
                education.set(key, parsed.getOrDefault(key, ""));
            }
        }
        if (channelId != 0L) {
            resume.set("reschannel_id", channelId);
        }
        if (distriChannelId != 0L) {
            resume.set("districhannel_id", distriChannelId);
        }
        // For example, a 120-character text keeps its first 50 characters, while a 30-character
        // text is kept whole.
        resume.set("resumetext", text.length() > RESUME_TEXT_LENGTH ? text.substring(0, RESUME_TEXT_LENGTH) : text);
        resume.set("resumetxt_tag", text);
        resume.set("parsecontent_tag", JSON.toJSONString(parsed));
        resume.set("generationtype", GenerationTypeEnum.ORIGIN_UPLOAD.getCode());
        // An empty parse result marks the client parse as failed, but the resume is still built
        // and saved.
        resume.set("clientparsestatus", parsed.isEmpty() ? ClientParseStatusEnum.FAILED.getStatus()
                : ClientParseStatusEnum.FINISHED.getStatus());
        resume.set("structstatus", ResumeService.STRUCT_STATUS_FAIL);
        resume.set("enable", "1");
        return resume;
    }

    private static long toLong(Object value) {
        // Accepts numbers or numeric strings; for example, "123" gives 123. A non-numeric value
        // throws before any file is handled.
        return value == null ? 0L : Long.parseLong(String.valueOf(value));
    }
}
