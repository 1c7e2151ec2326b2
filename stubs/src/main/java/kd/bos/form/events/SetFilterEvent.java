/* 平台替身（stand-in）：列表取数前设置过滤与排序。 */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 列表过滤事件
 */
public class SetFilterEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private transient List<QFilter> customQFilters = new ArrayList<>();

    private String orderBy;

    public SetFilterEvent(Object source, String orderBy) {
        super(source);
        this.orderBy = orderBy;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void setCustomQFilters(List<QFilter> customQFilters) {
        this.customQFilters = customQFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
