/*
 * Reads optional status fields without failing when the entity lacks them, and checks whether a
 * business object already has an effecting version by querying its own entity.
 */
package kd.hr.hbp.business.service.history.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelConstants;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

/**
 * 历史模型公共工具类
 */
public class HisModelCommonUtil {

    private HisModelCommonUtil() {
    }

    /**
     * 数据状态，实体无该字段或无值时为空串
     */
    public static String safeGetStatus(DynamicObject dataEntity) {
        return safeGetString(dataEntity, HisModelConstants.FIELD_STATUS);
    }

    /**
     * 启用状态，实体无该字段或无值时为空串
     */
    public static String safeGetEnable(DynamicObject dataEntity) {
        return safeGetString(dataEntity, HisModelConstants.FIELD_ENABLE);
    }

    /**
     * Both a missing property and a null value become an empty string, so callers can compare with
     * equals without null checks.
     */
    private static String safeGetString(DynamicObject dataEntity, String field) {
        if (dataEntity.getDataEntityType().getProperty(field) == null) {
            return "";
        }
        String value = dataEntity.getString(field);
        return value == null ? "" : value;
    }

    /**
     * 业务对象是否已有生效版本
     */
    public static boolean isBoEffected(DynamicObject bo) {
        // Matches a version row: its boid equals the object's id, its current flag is false and
        // its data status is effecting.
        QFilter filter = new QFilter(HisModelConstants.FIELD_BOID, "=", bo.getLong("id"))
                .and(HisModelConstants.FIELD_ISCURRENTVERSION, "=", Boolean.FALSE)
                .and(HisModelConstants.FIELD_DATASTATUS, "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        // The entity to query comes from the object's own type, so any history entity works, and a
        // single matching row is enough.
        return new HRBaseServiceHelper(bo.getDataEntityType().getName()).queryOriginalOne("id", new QFilter[]{filter}) != null;
    }
}
