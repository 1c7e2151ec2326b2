/* 平台替身（stand-in）：属性改变的一行数据（旧值、新值、行号）。 */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 属性改变数据
 */
public class ChangeData {

    private final DynamicObject dataEntity;

    private final int rowIndex;

    private final Object oldValue;

    private final Object newValue;

    public ChangeData(DynamicObject dataEntity, int rowIndex, Object oldValue, Object newValue) {
        this.dataEntity = dataEntity;
        this.rowIndex = rowIndex;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /** 被改的对象（表头或分录行）。 */
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** 分录行号，表头字段为 0。 */
    public int getRowIndex() {
        return rowIndex;
    }

    public Object getNewValue() {
        return newValue;
    }
}
