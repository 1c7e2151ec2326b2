/*
 * 平台替身（stand-in）：引入时查询基础资料事件参数。
 * searchResult：查找项（字段、基础资料实体、按名称/编码查找的值） -> 找到的主键；插件可以改写找到的主键。
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.BasedataItem;

/**
 * 引入查询基础资料事件参数
 */
public class QueryImportBasedataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Map<BasedataItem, List<Object>> searchResult;

    public QueryImportBasedataEventArgs(Object source, Map<BasedataItem, List<Object>> searchResult) {
        super(source);
        this.searchResult = searchResult;
    }

    public Map<BasedataItem, List<Object>> getSearchResult() {
        return searchResult;
    }
}
