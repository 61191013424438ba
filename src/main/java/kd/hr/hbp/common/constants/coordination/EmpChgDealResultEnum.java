/*
 * Lists the processing states of a change coordination approval document, each tied to a
 * one-letter code from A to F that getStatus returns.
 */
package kd.hr.hbp.common.constants.coordination;

/**
 * 异动协同核定单处理状态
 */
public enum EmpChgDealResultEnum {

    /** 待确认 */
    TOBE_COORD("A"),
    /** 待处理 */
    TOBE_PROCESS("B"),
    /** 处理中 */
    IN_PROCESS("C"),
    /** 已处理 */
    COMPLETE_PROCESS("D"),
    /** 处理异常 */
    FAIL_PROCESS("E"),
    /** 无需处理 */
    NO_NEED_PROCESS("F");

    private final String status;

    EmpChgDealResultEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
