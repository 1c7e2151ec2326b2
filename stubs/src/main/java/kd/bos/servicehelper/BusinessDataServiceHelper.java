/* 平台替身（stand-in）：按实体读取业务对象（内存库）。 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Query;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/**
 * 业务数据读取：返回对象副本，引用属性是被引用的对象。
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null, -1);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return load(entityName, selectProperties, filters, orderBy, -1);
    }

    /** 选中的属性之外的属性也会带出。 */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> list = Query.find(entity(entityName), filters);
        Query.sort(list, orderBy);
        if (top > 0 && list.size() > top) {
            list = list.subList(0, top);
        }
        return list.toArray(new DynamicObject[0]);
    }

    /** 按主键加载一个，找不到为 null。 */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.get(entity(entityName), pk);
    }

    /**
     * selectProperties is ignored in this stub, so every property is loaded, whereas the platform
     * loads only the listed properties.
     */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return Store.get(type.getName(), pk);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] objs = load(entityName, selectProperties, filters, null, 1);
        return objs.length == 0 ? null : objs[0];
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, "id", filters);
    }

    private static String entity(String entityName) {
        return EntityMetadataCache.getDataEntityType(entityName).getName();
    }
}
