/* 平台替身（stand-in）：列表选中行，按调用方用法写成。 */
package kd.bos.entity.datamodel;

/**
 * 列表选中行
 */
public class ListSelectedRow {

    private final Object primaryKeyValue;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }
}
