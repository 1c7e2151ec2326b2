/* 平台替身（stand-in）：附件服务，附件在本机文件夹（kd.bos.host.Files）。 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.host.Files;

/**
 * 记录附件面板的附件：每个附件是一个 Map（uid、name、size、type、relativeUrl、url、createdate）。
 */
public class AttachmentServiceHelper {

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        return Files.attachments(formId, pkId, attachKey);
    }

    /** 多条记录的附件，键是主键的字符串。 */
    public static Map<String, List<Map<String, Object>>> getAttachments(String formId, Object[] pkIds, String attachKey,
            boolean includeTemp) {
        Map<String, List<Map<String, Object>>> map = new LinkedHashMap<>();
        for (Object pk : pkIds) {
            map.put(String.valueOf(pk), Files.attachments(formId, pk, attachKey));
        }
        return map;
    }

    /** 把附件（name 与 url，url 可以是临时文件的）挂到记录的附件面板。 */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> a : attachments) {
            Files.attach(formId, pkId, attachKey, String.valueOf(a.get("name")), Files.read(String.valueOf(a.get("url"))));
        }
    }
}
