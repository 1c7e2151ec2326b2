/* 平台替身（stand-in）：数据实体类型接口。 */
package kd.bos.dataentity.metadata;

/**
 * 数据实体类型。
 */
public interface IDataEntityType {
}
