/* 平台替身（stand-in）：数据实体属性，按调用方用法写成（属性改变、F7 选择事件的 getProperty）。 */
package kd.bos.dataentity.metadata;

/**
 * 数据实体属性
 */
public interface IDataEntityProperty {

    /** 属性名（字段标识）。 */
    String getName();
}
