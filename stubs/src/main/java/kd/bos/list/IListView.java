/* 平台替身（stand-in）：列表视图，按调用方用法写成。 */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/**
 * 列表视图
 */
public interface IListView extends IFormView {

    /** 勾选的行。 */
    ListSelectedRowCollection getSelectedRows();

    /** 焦点行（最近点击的行，否则首个勾选行），没有为 null。 */
    ListSelectedRow getCurrentSelectedRowInfo();
}
