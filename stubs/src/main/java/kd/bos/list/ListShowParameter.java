/* 平台替身（stand-in）：列表打开参数；billFormId 为列出的实体。 */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * 列表打开参数
 */
public class ListShowParameter extends FormShowParameter {

    private String billFormId;

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
