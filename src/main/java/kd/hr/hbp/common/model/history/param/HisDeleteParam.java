package kd.hr.hbp.common.model.history.param;

/**
 * 删除参数
 */
public class HisDeleteParam extends HisBaseParam {
}
