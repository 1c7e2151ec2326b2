/*
 * 平台替身（stand-in）：过滤条件表格控件；保存所过滤的实体与当前过滤条件。
 * Driver 设置条件：SetValue(condition)（与插件同一方法）；读回：getEntityNumber()、getFilterGridState()。
 */
package kd.bos.form.control;

import kd.bos.entity.filter.FilterCondition;

/**
 * 过滤条件表格
 */
public class FilterGrid extends Control {

    private String entityNumber;

    private FilterCondition filterCondition;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void SetValue(FilterCondition condition) {
        this.filterCondition = condition;
    }

    public FilterGridState getFilterGridState() {
        return new FilterGridState(filterCondition);
    }

    /**
     * 过滤表格状态
     */
    public static class FilterGridState {

        private final FilterCondition filterCondition;

        public FilterGridState(FilterCondition filterCondition) {
            this.filterCondition = filterCondition;
        }

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
