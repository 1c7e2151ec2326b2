/* 平台替身（stand-in）：列表选中行集合，按调用方用法写成。 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;

/**
 * 列表选中行集合
 */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    private static final long serialVersionUID = 1L;

    public Object[] getPrimaryKeyValues() {
        return stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
    }
}
