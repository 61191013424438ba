/*
 * Binds one entity name and sends queries, loads, saves and deletes for it straight to DataStore.
 * The query methods return full rows from a DataStore query, and save returns the primary keys
 * read back after saving.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 人力云实体数据读写帮助类：按实体编码查询、加载与保存数据（不走操作插件）
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    /**
     * 查询满足条件的第一条数据，没有则返回null
     */
    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        // Takes the first row in whatever order DataStore returns them; the result is null only
        // when the query finds nothing.
        List<DynamicObject> rows = DataStore.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject loadOne(String selectFields, QFilter filter) {
        return queryOriginalOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return DataStore.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /**
     * 直接保存数据，新数据分配主键
     */
    public Object[] save(DynamicObject[] dataEntities) {
        // Keys are read after saving, so newly assigned ids are included, in the same order as the
        // input.
        DataStore.save(dataEntities);
        Object[] ids = new Object[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            ids[i] = dataEntities[i].getPkValue();
        }
        return ids;
    }

    public void deleteByFilter(QFilter[] filters) {
        // Rows are removed one at a time by primary key; a filter that matches nothing deletes
        // nothing.
        for (DynamicObject row : DataStore.query(entityName, filters)) {
            DataStore.delete(entityName, row.getPkValue());
        }
    }
}
