/* 平台替身（stand-in）：列表列描述（打包数据事件的 source）。 */
package kd.bos.entity.list.column;

/**
 * 列表列描述
 */
public abstract class AbstractColumnDesc {

    private final String key;

    private final String fieldKey;

    protected AbstractColumnDesc(String key, String fieldKey) {
        this.key = key;
        this.fieldKey = fieldKey;
    }

    public String getKey() {
        return key;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
