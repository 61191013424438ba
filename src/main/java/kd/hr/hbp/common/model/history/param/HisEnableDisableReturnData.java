package kd.hr.hbp.common.model.history.param;

/**
 * 启用禁用返回数据
 */
public class HisEnableDisableReturnData extends HisBaseReturnData {
}
