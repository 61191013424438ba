package kd.hr.hbp.common.model.history.param;

/**
 * 新增版本参数
 */
public class HisCreateVersionParam extends HisBaseParam {
}
