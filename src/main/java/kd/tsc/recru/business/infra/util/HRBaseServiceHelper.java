/*
 * A thin wrapper for one entity over the platform's load, query, save, update and delete helpers.
 * It holds only the entity name given at construction. The overloads without selectFields select
 * only id. The objects returned by query(filters), queryOne(filters), loadDynamicObject(filters)
 * and loadDynamicObjectArray therefore carry just the primary key. loadDynamicObject(pk) passes no
 * field list at all.
 */
package kd.tsc.recru.business.infra.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 单个实体的数据访问入口：查询返回完整的实体对象（可修改后再保存），保存、更新与删除直接落库。
 */
public class HRBaseServiceHelper {

    private static final String PK = "id";

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** 新建一个本实体的空对象（未保存）。 */
    public DynamicObject generateEmptyDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    /**
     * Selects only id. Callers that need other fields must use an overload that takes
     * selectFields.
     */
    public DynamicObject[] query(QFilter[] filters) {
        return query(PK, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.load(entityName, selectFields, filters, orderBy);
    }

    /** 第一个满足条件的对象，没有为 null。 */
    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne(PK, filters);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entityName, selectFields, filters);
    }

    /** 按主键取，没有为 null。 */
    public DynamicObject queryOne(String selectFields, Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName, selectFields);
    }

    public DynamicObject loadDynamicObject(Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    /**
     * Same as queryOne(filters): only id is selected.
     */
    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne(PK, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(PK, filters, null);
    }

    public boolean isExists(QFilter[] filters) {
        return QueryServiceHelper.exists(entityName, filters);
    }

    /**
     * Counts by loading the matching primary keys and taking the size of that list, so its cost
     * grows with the number of matches.
     */
    public int count(QFilter[] filters) {
        return QueryServiceHelper.queryPrimaryKeys(entityName, filters, null, -1).size();
    }

    /** 保存一个对象，返回它（已有主键）。 */
    public Object saveOne(DynamicObject dynamicObject) {
        return SaveServiceHelper.save(new DynamicObject[] {dynamicObject})[0];
    }

    public Object[] save(DynamicObject[] dynamicObjects) {
        return SaveServiceHelper.save(dynamicObjects);
    }

    public void updateOne(DynamicObject dynamicObject) {
        SaveServiceHelper.update(new DynamicObject[] {dynamicObject});
    }

    public void update(DynamicObject[] dynamicObjects) {
        SaveServiceHelper.update(dynamicObjects);
    }

    /** 删除满足条件的对象，返回条数。 */
    public int deleteByFilter(QFilter[] filters) {
        return DeleteServiceHelper.delete(entityName, filters);
    }
}
