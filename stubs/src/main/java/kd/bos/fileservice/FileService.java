/* 平台替身（stand-in）：文件服务。 */
package kd.bos.fileservice;

import java.io.OutputStream;

/**
 * 文件服务。
 */
public interface FileService {

    /** 把请求里的文件压成 zip 写到 out。 */
    void batchDownload(BatchDownloadRequest request, OutputStream out, String userAgent);
}
