/* 平台替身（stand-in）：列表操作列中的一项，按调用方用法写成。 */
package kd.bos.form.operatecol;

/**
 * 操作列项
 */
public class OperationColItem {

    private final String operationKey;

    private boolean visible = true;

    public OperationColItem(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return operationKey + (visible ? "" : "(hidden)");
    }
}
