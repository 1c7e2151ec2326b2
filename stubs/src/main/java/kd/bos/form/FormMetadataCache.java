/* 平台替身（stand-in）：表单元数据缓存，读 kd.bos.host.Metadata。 */
package kd.bos.form;

import kd.bos.host.Metadata;

/**
 * 表单元数据缓存
 */
public class FormMetadataCache {

    private FormMetadataCache() {
    }

    /** 表单的配置；表单元数据不存在时实体即表单标识。 */
    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(Metadata.get(formId).getEntity());
    }
}
