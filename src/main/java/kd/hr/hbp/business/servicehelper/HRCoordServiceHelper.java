/*
 * Fills a verification bill from a map of values, either field by field or by resolving flattened
 * base data keys.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * 人力协同帮助类
 */
public class HRCoordServiceHelper {

    private HRCoordServiceHelper() {
    }

    /**
     * 给核定单赋值：键为核定单字段的直接赋值（基础资料同时带出_id）；展开的基础资料值键为“属性_字段”，
     * 按该属性值找到字段的基础资料后赋值。核定单上没有的字段忽略
     *
     * @param verifBill 核定单
     * @param values 字段值
     * @param isFlatBaseData 是否按“属性_字段”还原基础资料
     */
    public static void setVerifBill(DynamicObject verifBill, Map<String, Object> values, boolean isFlatBaseData) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            // A key that is itself a field of the bill takes precedence and is never split on
            // underscores.
            if (verifBill.getDataEntityType().getProperty(key) != null) {
                verifBill.set(key, entry.getValue());
                continue;
            }
            // The last underscore splits the key: number_org gives property number and field org,
            // and a_b_c gives property a_b and field c.
            int index = key.lastIndexOf('_');
            if (!isFlatBaseData || index == -1) {
                continue;
            }
            String fieldKey = key.substring(index + 1);
            IDataEntityProperty property = verifBill.getDataEntityType().getProperty(fieldKey);
            // Only base data fields are resolved; a split key that names any other kind of field
            // is ignored.
            if (property instanceof BasedataProp) {
                String baseProperty = key.substring(0, index);
                // Queries the base data entity for a row whose property equals the value. With no
                // match the field is set to null, and with several matches the first is used.
                DynamicObject baseData = new HRBaseServiceHelper(((BasedataProp) property).getBaseEntityId())
                        .queryOriginalOne(baseProperty, new QFilter[]{new QFilter(baseProperty, "=", entry.getValue())});
                verifBill.set(fieldKey, baseData);
            }
        }
    }
}
