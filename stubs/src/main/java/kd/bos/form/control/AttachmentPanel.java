/*
 * 平台替身（stand-in）：附件面板；保存已上传（尚未随单据保存）的附件信息列表。
 * Driver.attach 上传文件时把 {name, url, size} 加入 getAttachmentData()；任务按 url 从临时文件缓存读回内容。
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 附件面板
 */
public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachmentData = new ArrayList<>();

    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }
}
