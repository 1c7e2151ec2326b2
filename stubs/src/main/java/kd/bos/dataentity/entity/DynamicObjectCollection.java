/* 平台替身（stand-in）：分录行 / 查询结果行的集合。 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Metadata;

/**
 * 动态对象集合：分录行（可嵌套）或查询返回的平铺行。
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;
    private static final String SEQ = "seq";

    private final transient DynamicObjectType rowType;
    private final transient DynamicObject parent;

    public DynamicObjectCollection() {
        this(null, null);
    }

    public DynamicObjectCollection(DynamicObjectType rowType, DynamicObject parent) {
        this.rowType = rowType;
        this.parent = parent;
    }

    /** 行类型。 */
    public DynamicObjectType getDynamicObjectType() {
        return rowType;
    }

    /** 新增一行并返回。 */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType != null ? rowType
                : new DynamicObjectType(Metadata.of("row")));
        add(row);
        return row;
    }

    /** 加入一行；行类型声明了 seq 而行上没有时，按位置编号（从 1 起）。 */
    @Override
    public boolean add(DynamicObject row) {
        if (row != null && parent != null) {
            row.setParent(parent);
        }
        if (row != null && rowType != null && rowType.fieldType(SEQ) != null && !row.hostValues().containsKey(SEQ)) {
            row.set(SEQ, size() + 1);
        }
        return super.add(row);
    }
}
