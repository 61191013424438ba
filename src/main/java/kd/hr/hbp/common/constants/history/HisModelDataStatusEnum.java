/*
 * Gives the three data states of a history model version as the string codes 0, 1 and 2 that
 * getStatus returns.
 */
package kd.hr.hbp.common.constants.history;

/**
 * 历史模型数据状态
 */
public enum HisModelDataStatusEnum {

    /** 暂存：未生效的版本 */
    TEMP("0"),
    /** 生效中：业务对象当前的生效版本 */
    EFFECTING("1"),
    /** 已失效：被新生效版本取代的版本 */
    EXPIRED("2");

    private final String status;

    HisModelDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
