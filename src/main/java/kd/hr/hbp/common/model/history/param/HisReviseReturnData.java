package kd.hr.hbp.common.model.history.param;

/**
 * 更正返回数据
 */
public class HisReviseReturnData extends HisBaseReturnData {
}
