package kd.hr.hbp.common.model.history.param;

/**
 * 新增版本返回数据
 */
public class HisCreateVersionReturnData extends HisBaseReturnData {
}
