/* 平台替身（stand-in）：属性改变事件，模型 setValue 改变值时触发。 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 属性改变事件
 */
public class PropertyChangedArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient IDataEntityProperty property;

    private final transient ChangeData[] changeSet;

    public PropertyChangedArgs(Object source, IDataEntityProperty property, ChangeData[] changeSet) {
        super(source);
        this.property = property;
        this.changeSet = changeSet;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
