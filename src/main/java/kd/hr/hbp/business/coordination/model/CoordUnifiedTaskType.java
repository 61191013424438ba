/*
 * Holds one coordination thread task type, fixed at construction.
 */
package kd.hr.hbp.business.coordination.model;

/**
 * 协同异步任务的统一任务类型，交给线程池区分任务
 */
public class CoordUnifiedTaskType {

    private final CoordThreadTaskTypeEnum taskType;

    public CoordUnifiedTaskType(CoordThreadTaskTypeEnum taskType) {
        this.taskType = taskType;
    }
}
