/* 平台替身（stand-in）：平铺查询（内存库）。 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Query;
import kd.bos.orm.query.QFilter;

/**
 * 平铺查询：结果行以选中的列名为键，引用列是主键，分录路径每个分录行一行。
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return query(entityName, selectFields, filters, orderBys, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        return Query.rows(entity(entityName), selectFields, filters, orderBys, top);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Query.find(entity(entityName), filters).isEmpty();
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        List<DynamicObject> objs = Query.find(entity(entityName), filters);
        Query.sort(objs, orderBys);
        List<Object> pks = new ArrayList<>();
        for (DynamicObject obj : objs) {
            if (top > 0 && pks.size() >= top) {
                break;
            }
            pks.add(obj.getPkValue());
        }
        return pks;
    }

    private static String entity(String entityName) {
        return EntityMetadataCache.getDataEntityType(entityName).getName();
    }
}
