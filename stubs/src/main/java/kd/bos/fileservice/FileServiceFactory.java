/* 平台替身（stand-in）：文件服务工厂；附件文件服务读本机文件夹并真的打 zip。 */
package kd.bos.fileservice;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.host.Files;

/**
 * 取文件服务。
 */
public class FileServiceFactory {

    public static FileService getAttachmentFileService() {
        return FileServiceFactory::zip;
    }

    private static void zip(BatchDownloadRequest request, OutputStream out, String userAgent) {
        try {
            ZipOutputStream zip = new ZipOutputStream(out);
            Set<String> names = new HashSet<>();
            for (BatchDownloadRequest.File f : request.getFiles()) {
                String name = f.getName();
                for (int i = 1; !names.add(name); i++) {
                    name = "(" + i + ")" + f.getName();
                }
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.read(f.getUrl()));
                zip.closeEntry();
            }
            zip.finish();
        } catch (IOException e) {
            throw new IllegalStateException("batch download: " + e.getMessage(), e);
        }
    }
}
