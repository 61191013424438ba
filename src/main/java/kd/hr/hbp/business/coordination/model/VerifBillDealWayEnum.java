/*
 * Lists the verification bill handling ways, with the string code each one is stored as.
 */
package kd.hr.hbp.business.coordination.model;

/**
 * 核定单处理方式
 */
public enum VerifBillDealWayEnum {

    /** 手动处理 */
    MANUAL_DEAL("1");

    private final String value;

    VerifBillDealWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
