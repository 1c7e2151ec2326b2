/* 平台替身（stand-in）：url 服务。 */
package kd.bos.url;

import kd.bos.host.Files;

/**
 * 附件相对路径转完整 url。
 */
public class UrlService {

    public static String getAttachmentFullUrl(String relativeUrl) {
        return Files.fullUrl(relativeUrl);
    }
}
