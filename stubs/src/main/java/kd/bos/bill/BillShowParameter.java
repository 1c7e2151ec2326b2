/* 平台替身（stand-in）：单据打开参数；带主键时视图加载该记录。 */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/**
 * 单据打开参数
 */
public class BillShowParameter extends FormShowParameter {

    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
