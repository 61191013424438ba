/*
 * Classifies change coordination approval documents, each constant carrying the one-letter code
 * that getGroup returns.
 */
package kd.hr.hbp.common.constants.coordination;

/**
 * 异动协同核定单分类
 */
public enum EmpChangeGroupEnum {

    /** 信息变更 */
    MSG_CHANGE("A"),
    /** 变动撤回 */
    CHANGE_BACK("B"),
    /** 变动补录 */
    CHANGE_SUPPLE("C");

    private final String group;

    EmpChangeGroupEnum(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }
}
