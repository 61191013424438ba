package kd.hr.hbp.common.constants.history;

/**
 * 历史模型类型，按枚举名保存在历史模型配置中
 */
public enum HisModelTypeEnum {

    /** 无中断无重叠：版本首尾相接，新版本生效时上一版本在其生效日期前一天截止 */
    NO_INTERRUPTION_NO_OVERLAP,
    /** 非时序：版本不按日期衔接，新版本生效时上一版本失效 */
    NON_TIME_SEQUENCE
}
