/* 平台替身（stand-in）：列表过滤参数，按调用方用法写成。 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 列表过滤参数
 */
public class ListFilterParameter {

    private final List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** 追加一个过滤条件。 */
    public void setFilter(QFilter filter) {
        qFilters.add(filter);
    }
}
