package kd.hr.hbp.business.service.history.core;

import kd.hr.hbp.common.model.history.param.HisBaseReturnData;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.model.history.param.HisDeleteParam;
import kd.hr.hbp.common.model.history.param.HisEnableDisableParam;
import kd.hr.hbp.common.model.history.param.HisEnableDisableReturnData;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.hr.hbp.common.model.history.param.HisReviseReturnData;

/**
 * 历史模型服务：失败的数据在返回数据中逐条返回，不抛出异常
 */
public interface IHisModelService {

    /**
     * 数据生成生效版本，并使业务对象与之一致
     */
    HisCreateVersionReturnData createDataVersions(HisCreateVersionParam param);

    /**
     * 数据保存为暂存版本
     */
    HisCreateVersionReturnData createTempVersions(HisCreateVersionParam param);

    /**
     * 启用业务对象
     */
    HisEnableDisableReturnData enableBo(HisEnableDisableParam param);

    /**
     * 禁用业务对象，有操作日期时生效版本在该日截止
     */
    HisEnableDisableReturnData disableBo(HisEnableDisableParam param);

    /**
     * 删除业务对象及其版本
     */
    HisBaseReturnData deleteBo(HisDeleteParam param);

    /**
     * 更正数据，业务对象与其生效版本保持一致
     */
    HisReviseReturnData reviseVersions(HisReviseParam param);
}
