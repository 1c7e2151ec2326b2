/* 平台替身（stand-in）：列表取数器；列表视图按 getListFields 的字段查询本实体的记录。 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListField;

/**
 * 列表取数器
 */
public class ListDataProvider {

    private List<String> columnFields = new ArrayList<>();

    /** 列表视图：列出的字段列。 */
    void setColumnFields(List<String> columnFields) {
        this.columnFields = columnFields;
    }

    /** 取数字段：元数据 columns 中的字段列（每次新建列表）。 */
    public List<ListField> getListFields() {
        List<ListField> fields = new ArrayList<>();
        for (String key : columnFields) {
            fields.add(new ListField(key));
        }
        return fields;
    }
}
