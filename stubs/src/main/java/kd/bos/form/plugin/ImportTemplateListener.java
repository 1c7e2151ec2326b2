/* 平台替身（stand-in）：引入模板下载监听；kd.bos.host.Imports.downloadTemplate 在生成模板前调用。 */
package kd.bos.form.plugin;

/**
 * 引入模板监听
 */
public interface ImportTemplateListener {

    /**
     * 设置模板中基础资料列的下拉数据前
     */
    default void beforeSetBaseData(BeforeDownloadImportTemplateEvent evt) {
    }
}
