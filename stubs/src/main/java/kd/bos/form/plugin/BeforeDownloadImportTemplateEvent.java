/* 平台替身（stand-in）：下载引入模板前事件；携带基础资料列的下拉数据（列标识 -> 名称列表）。 */
package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

/**
 * 下载引入模板前事件
 */
public class BeforeDownloadImportTemplateEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Map<String, List<String>> baseDataDropDownValues;

    public BeforeDownloadImportTemplateEvent(Object source, Map<String, List<String>> baseDataDropDownValues) {
        super(source);
        this.baseDataDropDownValues = baseDataDropDownValues;
    }

    public Map<String, List<String>> getBaseDataDropDownValues() {
        return baseDataDropDownValues;
    }
}
