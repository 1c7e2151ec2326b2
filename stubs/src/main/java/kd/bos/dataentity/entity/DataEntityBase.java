/* 平台替身（stand-in）：数据实体基类。 */
package kd.bos.dataentity.entity;

/**
 * 数据实体基类：主键。
 */
public abstract class DataEntityBase {

    /** 主键，未保存时为 0L。 */
    public abstract Object getPkValue();
}
