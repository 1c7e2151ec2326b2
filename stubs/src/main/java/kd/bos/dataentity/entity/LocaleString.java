/* 平台替身（stand-in）：多语言文本，语言 -> 文本。 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

/**
 * 多语言文本，只用一种语言（zh_CN）。
 */
public class LocaleString extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    /** 当前语言。 */
    public static final String LANG = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    @Override
    public String getLocaleValue() {
        String v = get(LANG);
        return v != null || isEmpty() ? v : values().iterator().next();
    }

    /** 设置当前语言的文本。 */
    public void setLocaleValue(String value) {
        put(LANG, value);
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
