/* 平台替身（stand-in）：本机文件夹里的附件与临时文件，url 形如 http://localhost/... */
package kd.bos.host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 附件（按 实体/主键/附件面板 登记）与临时文件都放在 target/host-files（没有 target 时放系统临时目录）下；
 * url 是 http://localhost 加相对路径，read(url) 读回内容。
 */
public final class Files {

    public static final String BASE_URL = "http://localhost";
    private static final Map<String, List<Map<String, Object>>> ATTACHMENTS = new LinkedHashMap<>();

    private Files() {
    }

    /** 文件根目录。 */
    public static Path root() {
        File target = new File("target");
        Path root = target.isDirectory() ? target.toPath().resolve("host-files")
                : Paths.get(System.getProperty("java.io.tmpdir"), "recru-host-files");
        return root.toAbsolutePath();
    }

    /** 清空附件登记（文件留在磁盘上）。 */
    public static synchronized void reset() {
        ATTACHMENTS.clear();
    }

    /** 写入 相对路径 下的文件，返回相对路径。 */
    private static String write(String relative, byte[] data) {
        try {
            Path p = root().resolve(relative.substring(1));
            java.nio.file.Files.createDirectories(p.getParent());
            java.nio.file.Files.write(p, data);
            return relative;
        } catch (IOException e) {
            throw new IllegalStateException("write " + relative + ": " + e.getMessage(), e);
        }
    }

    /** 存临时文件，返回完整 url。 */
    public static String saveTemp(String name, byte[] data) {
        return fullUrl(write("/tempfile/" + uid() + "/" + name, data));
    }

    /** 给记录的附件面板加一个附件，返回附件信息（uid、name、size、type、relativeUrl、url、createdate）。 */
    public static synchronized Map<String, Object> attach(String entity, Object pk, String panel, String name, byte[] data) {
        String uid = uid();
        String relative = write("/attachment/" + entity + "/" + Values.toLong(pk) + "/" + uid + "/" + name, data);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", uid);
        info.put("name", name);
        info.put("size", (long) data.length);
        info.put("type", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        info.put("relativeUrl", relative);
        info.put("url", fullUrl(relative));
        info.put("createdate", new Date());
        ATTACHMENTS.computeIfAbsent(key(entity, pk, panel), k -> new ArrayList<>()).add(info);
        return info;
    }

    /** 记录附件面板里的附件（副本列表）。 */
    public static synchronized List<Map<String, Object>> attachments(String entity, Object pk, String panel) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> info : ATTACHMENTS.getOrDefault(key(entity, pk, panel), new ArrayList<>())) {
            list.add(new LinkedHashMap<>(info));
        }
        return list;
    }

    private static String key(String entity, Object pk, String panel) {
        return entity + "/" + Values.toLong(pk) + "/" + panel;
    }

    /** 相对路径转完整 url（已是完整 url 的原样返回）。 */
    public static String fullUrl(String relativeUrl) {
        if (relativeUrl == null || relativeUrl.startsWith("http")) {
            return relativeUrl;
        }
        return BASE_URL + (relativeUrl.startsWith("/") ? "" : "/") + relativeUrl;
    }

    /** 完整 url 或相对路径对应的本机文件。 */
    private static Path path(String url) {
        String relative = url.startsWith(BASE_URL) ? url.substring(BASE_URL.length()) : url;
        return root().resolve(relative.startsWith("/") ? relative.substring(1) : relative);
    }

    /** 读回 url 或相对路径的内容。 */
    public static byte[] read(String url) {
        try {
            return java.nio.file.Files.readAllBytes(path(url));
        } catch (IOException e) {
            throw new IllegalStateException("read " + url + ": " + e.getMessage(), e);
        }
    }

    private static String uid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
