/* 平台替身（stand-in）：表单配置，按调用方用法写成。 */
package kd.bos.form;

/**
 * 表单配置
 */
public class FormConfig {

    private final String entityTypeId;

    public FormConfig(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    /** 表单所编辑的实体。 */
    public String getEntityTypeId() {
        return entityTypeId;
    }
}
