/* 平台替身（stand-in）：临时文件缓存，文件存在本机，给回 http://localhost/... 的 url。 */
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kd.bos.host.Files;

/**
 * 临时文件缓存。
 */
public class TempFileCache {

    /** 保存流，返回完整 url（超时秒数在本机不生效）。 */
    public String saveAsFullUrl(String name, InputStream in, int timeoutSeconds) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return Files.saveTemp(name, out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 读取 url 对应的文件。 */
    public InputStream getInputStream(String url) {
        return new ByteArrayInputStream(Files.read(url));
    }
}
