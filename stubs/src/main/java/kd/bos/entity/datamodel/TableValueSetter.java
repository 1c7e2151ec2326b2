/* 平台替身（stand-in）：批量建分录行的字段与行值。 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量分录行值
 */
public class TableValueSetter {

    private final List<String> fields = new ArrayList<>();

    private final List<Object[]> rows = new ArrayList<>();

    public void addField(String field) {
        fields.add(field);
    }

    /** 值按 addField 的顺序。 */
    public void addRow(Object... values) {
        rows.add(values);
    }

    public int getCount() {
        return rows.size();
    }

    public List<String> getFields() {
        return fields;
    }

    public Object[] getRow(int index) {
        return rows.get(index);
    }
}
