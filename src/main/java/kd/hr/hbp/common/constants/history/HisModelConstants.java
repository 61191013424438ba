/*
 * Names the fields every history model entity shares: business object id, current-version flag,
 * data status, effective start and end dates, status and enable.
 */
package kd.hr.hbp.common.constants.history;

/**
 * 历史模型常量：历史模型实体的公共字段
 */
public interface HisModelConstants {

    /** 业务对象id：业务对象为自身id，版本为所属业务对象的id */
    String FIELD_BOID = "boid";
    /** 是否当前版本：业务对象为true，版本为false */
    String FIELD_ISCURRENTVERSION = "iscurrentversion";
    /** 数据状态，见HisModelDataStatusEnum */
    String FIELD_DATASTATUS = "datastatus";
    /** 生效日期 */
    String FIELD_BSED = "bsed";
    /** 生效截止日期 */
    String FIELD_BSLED = "bsled";
    String FIELD_STATUS = "status";
    String FIELD_ENABLE = "enable";
}
