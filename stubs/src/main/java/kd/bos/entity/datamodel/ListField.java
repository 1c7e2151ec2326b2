/* 平台替身（stand-in）：列表取数字段，按调用方用法写成。 */
package kd.bos.entity.datamodel;

/**
 * 列表取数字段
 */
public class ListField {

    private final String key;

    private String fieldName;

    public ListField(String key) {
        this.key = key;
        this.fieldName = key;
    }

    public String getKey() {
        return key;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
