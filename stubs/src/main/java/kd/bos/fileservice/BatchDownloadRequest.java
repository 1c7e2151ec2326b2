/* 平台替身（stand-in）：批量下载请求。 */
package kd.bos.fileservice;

/**
 * 批量下载：压缩包名与其中的文件（名字、url）。
 */
public class BatchDownloadRequest {

    private final String fileName;
    private File[] files = new File[0];

    public BatchDownloadRequest(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public File[] getFiles() {
        return files;
    }

    public void setFiles(File[] files) {
        this.files = files;
    }

    /** 压缩包里的一个文件。 */
    public static class File {

        private final String name;
        private final String url;

        public File(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
