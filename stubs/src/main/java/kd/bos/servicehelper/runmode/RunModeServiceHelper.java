/* 平台替身（stand-in）：运行模式；应用与云的黑名单为空。 */
package kd.bos.servicehelper.runmode;

import java.util.HashMap;
import java.util.Map;

/**
 * 运行模式：屏蔽的应用 / 云（编码 -> 名称），本机都没有。
 */
public class RunModeServiceHelper {

    /**
     * Always empty here; the platform returns configured entries.
     */
    public static Map<String, String> getAppBlacklist() {
        return new HashMap<>();
    }

    public static Map<String, String> getCloudBlacklist() {
        return new HashMap<>();
    }
}
