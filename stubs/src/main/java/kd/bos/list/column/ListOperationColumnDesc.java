/* 平台替身（stand-in）：列表操作列；打包数据时格式化值为本行的操作项列表。 */
package kd.bos.list.column;

import java.util.List;

import kd.bos.entity.list.column.AbstractColumnDesc;

/**
 * 列表操作列
 */
public class ListOperationColumnDesc extends AbstractColumnDesc {

    private final List<String> operationKeys;

    public ListOperationColumnDesc(String key, List<String> operationKeys) {
        super(key, key);
        this.operationKeys = operationKeys;
    }

    /** 列中各项的操作标识。 */
    public List<String> getOperationKeys() {
        return operationKeys;
    }
}
