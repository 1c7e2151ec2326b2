/*
 * Blank-string check. trim strips only characters up to U+0020.
 */
package kd.tsc.recru.business.infra.util;

/**
 * 字符串判空工具。
 */
public class HRStringUtils {

    private HRStringUtils() {
    }

    /** null、空串或全是空白时为 true。 */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
