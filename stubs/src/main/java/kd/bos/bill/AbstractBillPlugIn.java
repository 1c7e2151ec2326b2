/* 平台替身（stand-in）：单据插件基类，按调用方用法写成。 */
package kd.bos.bill;

import kd.bos.entity.datamodel.events.QueryImportBasedataEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 单据插件基类
 */
public class AbstractBillPlugIn extends AbstractFormPlugin {

    /** 引入时按名称找到多条基础资料（由 kd.bos.host.Imports 触发）。 */
    public void queryImportBasedata(QueryImportBasedataEventArgs e) {
    }
}
