/* 平台替身（stand-in）：引入上下文；私有字段 view 为引入界面的视图（插件以反射读取），另有引入的表单标识。 */
package kd.bos.form.plugin.impt;

import kd.bos.mvc.form.FormView;

/**
 * 引入上下文
 */
public class ImportContext {

    private final FormView view;

    private final String billFormId;

    public ImportContext(FormView view, String billFormId) {
        this.view = view;
        this.billFormId = billFormId;
    }

    /**
     * 引入数据的表单（实体）标识
     */
    public String getBillFormId() {
        return billFormId;
    }
}
