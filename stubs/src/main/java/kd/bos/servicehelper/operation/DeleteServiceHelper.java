/* 平台替身（stand-in）：直接删除（内存库，不走操作）。 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Query;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/**
 * 删除满足条件的对象，返回删除条数。
 */
public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        String entity = EntityMetadataCache.getDataEntityType(entityName).getName();
        int count = 0;
        for (DynamicObject obj : Query.find(entity, filters)) {
            if (Store.delete(entity, obj.getPkValue())) {
                count++;
            }
        }
        return count;
    }
}
