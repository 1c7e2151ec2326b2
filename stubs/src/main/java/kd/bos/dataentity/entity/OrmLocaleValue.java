/* 平台替身（stand-in）：实体上的多语言字段值。 */
package kd.bos.dataentity.entity;

/**
 * 实体多语言字段的值。
 */
public class OrmLocaleValue extends LocaleString {

    private static final long serialVersionUID = 1L;

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }
}
