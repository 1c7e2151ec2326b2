/*
 * Masks identity numbers, mobile numbers and email addresses in text bound for logs, using three
 * regex replacements applied one after another.
 */
package kd.tsc.recru.business.infra.util;

import java.util.regex.Pattern;

/**
 * 数据脱敏工具：日志输出前遮盖手机号、邮箱与身份证号。
 */
public class DesensitizeDataUtils {

    /** 18 位身份证号：保留前 6 位与后 4 位 */
    private static final Pattern ID_CARD = Pattern.compile("(?<![0-9A-Za-z])(\\d{6})\\d{8}(\\d{3}[0-9Xx])(?![0-9A-Za-z])");

    /** 11 位手机号：保留前 3 位与后 4 位 */
    private static final Pattern PHONE = Pattern.compile("(?<!\\d)(1[3-9]\\d)\\d{4}(\\d{4})(?!\\d)");

    /** 邮箱：保留用户名首字符与域名 */
    private static final Pattern EMAIL = Pattern.compile("([\\w.+-])[\\w.+-]*(@[\\w-]+(\\.[\\w-]+)+)");

    private DesensitizeDataUtils() {
    }

    /**
     * 遮盖文本中的身份证号、手机号与邮箱；null 原样返回。
     */
    public static String maskLog(String text) {
        if (text == null) {
            return null;
        }
        String masked = ID_CARD.matcher(text).replaceAll("$1********$2");
        masked = PHONE.matcher(masked).replaceAll("$1****$2");
        return EMAIL.matcher(masked).replaceAll("$1***$2");
    }
}
