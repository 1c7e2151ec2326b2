/* 平台替身（stand-in）：属性改变的一行数据（新值）。 */
package kd.bos.entity.datamodel.events;

/**
 * 属性改变数据
 */
public class ChangeData {

    private final Object newValue;

    public ChangeData(Object newValue) {
        this.newValue = newValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
