/* 平台替身（stand-in）：引入时按名称查找的基础资料项（kd.bos.host.Imports 构造）。 */
package kd.bos.entity.datamodel;

/**
 * 引入基础资料查找项
 */
public class BasedataItem {

    private final String entityNumber;

    private final String fieldKey;

    private final Object searchValue;

    public BasedataItem(String entityNumber, String fieldKey, Object searchValue) {
        this.entityNumber = entityNumber;
        this.fieldKey = fieldKey;
        this.searchValue = searchValue;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public Object getSearchValue() {
        return searchValue;
    }
}
