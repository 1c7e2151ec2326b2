/* 平台替身（stand-in）：把过滤条件转成 QFilter。 */
package kd.bos.entity.filter;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * 过滤条件 -> QFilter：各行按书写顺序以 and / or 连接；没有行时为 null。
 */
public class FilterBuilder {

    private final FilterCondition condition;
    private QFilter qFilter;

    /**
     * entityType is ignored in this stub, so field names and values reach QFilter as written; the
     * platform reads field types from the entity.
     */
    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.condition = condition;
    }

    public void buildFilter() {
        qFilter = null;
        if (condition == null || condition.getFilterRow() == null) {
            return;
        }
        for (SimpleFilterRow row : condition.getFilterRow()) {
            String cp = row.getCompareType() == null ? "=" : row.getCompareType().trim().toLowerCase();
            List<Object> values = row.getValue();
            Object value = cp.endsWith("in") ? values : values == null || values.isEmpty() ? null : values.get(0);
            QFilter f = new QFilter(row.getFieldName(), cp, value);
            if (qFilter == null) {
                qFilter = f;
            } else if ("or".equalsIgnoreCase(row.getLogic())) {
                qFilter.or(f);
            } else {
                qFilter.and(f);
            }
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }

}
