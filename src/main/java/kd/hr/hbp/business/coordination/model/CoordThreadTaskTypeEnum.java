package kd.hr.hbp.business.coordination.model;

/**
 * 协同异步任务类型
 */
public enum CoordThreadTaskTypeEnum {

    /** 批量赋值加载核定单 */
    COORD_BATCH_SAVE_CACHE
}
