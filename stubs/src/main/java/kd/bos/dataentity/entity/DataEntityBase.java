/* 平台替身（stand-in）：数据实体基类。 */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * 数据实体基类：主键与实体类型。
 */
public abstract class DataEntityBase {

    /** 主键，未保存时为 0L。 */
    public abstract Object getPkValue();

    public abstract IDataEntityType getDataEntityType();
}
