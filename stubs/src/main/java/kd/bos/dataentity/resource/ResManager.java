/* 平台替身（stand-in）：多语言资源，只有中文原文。 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 资源文本：返回原文；有参数时按 {0}、{1} 填入。
 */
public class ResManager {

    /**
     * resourceId and systemType are ignored here, so the passed text comes back as given; the
     * platform uses them to look up the text for the current language.
     */
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }

    public static LocaleString getLocaleString(String text, String resourceId, String systemType) {
        return new LocaleString(text);
    }
}
