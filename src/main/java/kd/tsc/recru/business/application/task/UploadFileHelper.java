/*
 * Runs a caller's handler over every file of an upload and collects one result per file.
 * handleFiles parses the attachment list and reads each file's text from the temporary file cache
 * as UTF-8. It skips blank files and passes the rest to the FileHandler. Every exception becomes a
 * failed result for that file only, and the returned map holds resultList in the attachments'
 * order.
 */
package kd.tsc.recru.business.application.task;

import com.alibaba.fastjson.JSON;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.recru.business.infra.util.DesensitizeDataUtils;
import kd.tsc.recru.business.infra.util.HRStringUtils;

/**
 * 上传任务的逐文件处理：读取每个附件的文本交给处理者，汇总每个文件的结果（resultList）
 */
public final class UploadFileHelper {

    private static final Log LOG = LogFactory.getLog(UploadFileHelper.class);

    private static final String PROJECT = "tsc-recru-business";

    private UploadFileHelper() {
    }

    /**
     * 处理一个文件的文本；抛出异常记为该文件失败
     */
    public interface FileHandler {
        /**
         * Any exception thrown here becomes that file's failure description, so handlers can let
         * errors propagate.
         */
        void handle(Map<String, Object> attachment, String text) throws Exception;
    }

    /**
     * 逐个处理附件（附件面板数据的 JSON：name、url ...）
     *
     * @return resultList：每个文件的 resumeFileName、success、desc
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> handleFiles(String attachData, FileHandler handler) {
        List<Map> attachments = JSON.parseArray(attachData, Map.class);
        List<Map<String, Object>> resultList = new ArrayList<>(attachments.size());
        for (Map attachment : attachments) {
            String fileName = (String) attachment.get("name");
            Map<String, Object> result = new HashMap<>(4);
            result.put("resumeFileName", fileName);
            // Reading and handling share one try, so a cache read error and a handler error are
            // reported the same way.
            try {
                String text = readText((String) attachment.get("url"));
                // Blank text counts as a failure, and the handler is not called.
                if (HRStringUtils.isBlank(text)) {
                    result.put("success", Boolean.FALSE);
                    result.put("desc", ResManager.loadKDString("文件内容为空。", "UploadFileHelper_0", PROJECT));
                } else {
                    handler.handle(attachment, text);
                    result.put("success", Boolean.TRUE);
                    result.put("desc", ResManager.loadKDString("上传成功。", "UploadFileHelper_1", PROJECT));
                }
            } catch (Exception e) {
                // The log gets the masked message, while the result description appends the raw
                // message.
                LOG.error("upload file {} error: {}", fileName, DesensitizeDataUtils.maskLog(e.getMessage()));
                result.put("success", Boolean.FALSE);
                result.put("desc", ResManager.loadKDString("文件解析失败：", "UploadFileHelper_2", PROJECT) + e.getMessage());
            }
            resultList.add(result);
        }
        Map<String, Object> data = new HashMap<>(2);
        data.put("resultList", resultList);
        return data;
    }

    private static String readText(String url) throws IOException {
        // try-with-resources closes the cache stream after the whole file has been read into
        // memory.
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
            return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
        }
    }
}
