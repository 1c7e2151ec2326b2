/* 平台替身（stand-in）：主实体类型。 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Metadata;

/**
 * 主实体类型（顶层实体）。
 */
public class MainEntityType extends DynamicObjectType {

    public MainEntityType(Metadata meta) {
        super(meta);
    }

    /** 物理表名，无存储实体为空。 */
    public String getAlias() {
        return getMeta().getAlias();
    }
}
