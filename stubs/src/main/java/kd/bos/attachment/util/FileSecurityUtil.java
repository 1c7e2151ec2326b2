/* 平台替身（stand-in）：文件安全工具。 */
package kd.bos.attachment.util;

import java.io.File;

/**
 * 安全删除文件：空或不存在时什么也不做。
 */
public class FileSecurityUtil {

    public static void safeDeleteFile(File file) {
        if (file != null && file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }
}
