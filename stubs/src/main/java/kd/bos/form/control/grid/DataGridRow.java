/* 平台替身（stand-in）：数据表格的一行（列标识 -> 值）。 */
package kd.bos.form.control.grid;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据表格行
 */
public class DataGridRow {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    /**
     * 行数据，作为 DataGridBindDataEvent.setData 的一项
     */
    public Map<String, Object> get() {
        return values;
    }
}
