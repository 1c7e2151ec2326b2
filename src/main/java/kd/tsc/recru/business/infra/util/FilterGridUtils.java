/*
 * Points a filter grid at an entity. A blank entity number leaves the grid untouched.
 */
package kd.tsc.recru.business.infra.util;

import kd.bos.form.control.FilterGrid;

import org.apache.commons.lang.StringUtils;

/**
 * 过滤控件工具类
 */
public class FilterGridUtils {

    private FilterGridUtils() {
    }

    /**
     * 将过滤控件指向给定实体；实体标识为空时不处理
     */
    public static void setFilterControl(String entityNumber, FilterGrid filterGrid) {
        if (StringUtils.isBlank(entityNumber)) {
            return;
        }
        filterGrid.setEntityNumber(entityNumber);
    }
}
