/* 平台替身（stand-in）：动态实体类型，背后是 kd.bos.host.Metadata 的一个节点。 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.host.Metadata;

/**
 * 动态实体类型：实体或分录的字段与分录。
 */
public class DynamicObjectType implements IDataEntityType {

    private final Metadata meta;
    private final DynamicObjectType parent;
    private final Map<String, DynamicObjectType> children = new ConcurrentHashMap<>();

    public DynamicObjectType(Metadata meta) {
        this(meta, null);
    }

    protected DynamicObjectType(Metadata meta, DynamicObjectType parent) {
        this.meta = meta;
        this.parent = parent;
    }

    /** 实体标识。 */
    public String getName() {
        return meta.getId();
    }

    /** 元数据节点（宿主用）。 */
    public Metadata getMeta() {
        return meta;
    }

    /** 分录类型的上级类型，实体为 null。 */
    public DynamicObjectType getParent() {
        return parent;
    }

    /** 字段类型；"id" 总是 long；未声明为 null。 */
    public String fieldType(String name) {
        String type = meta.fieldType(name);
        return type == null && "id".equals(name) ? "long" : type;
    }

    /** 分录的行类型，不是则 null。 */
    public DynamicObjectType entryType(String name) {
        DynamicObjectType t = children.get(name);
        if (t != null) {
            return t;
        }
        Metadata entry = meta.getEntries().get(name);
        if (entry == null) {
            return null;
        }
        t = new DynamicObjectType(entry, this);
        children.put(name, t);
        return t;
    }

    @Override
    public String toString() {
        return getName();
    }
}
