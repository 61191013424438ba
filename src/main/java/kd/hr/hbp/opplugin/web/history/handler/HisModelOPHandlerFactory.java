/*
 * Chooses the operation handler for an entity by the model type in its stored history-model
 * configuration. NO_INTERRUPTION_NO_OVERLAP gets the line handler, and every other type gets the
 * non-line handler. Both receive the same config, parameter and option.
 */
package kd.hr.hbp.opplugin.web.history.handler;

import kd.bos.dataentity.OperateOption;
import kd.hr.hbp.business.service.history.HisModelCommonService;
import kd.hr.hbp.common.constants.history.HisModelTypeEnum;
import kd.hr.hbp.common.model.history.HisModelEntityConfig;
import kd.hr.hbp.common.model.history.param.HisModelOPParam;
import kd.sdk.annotation.SdkInternal;

/**
 * 模型操作处理工厂类
 */
@SdkInternal
public class HisModelOPHandlerFactory {

    public static IHisModelOPHandler getHisModelOPHandler(String entityNumber, HisModelOPParam hisModelOPParam, OperateOption option) {
        HisModelCommonService hisModelCommonService = HisModelCommonService.getInstance();
        // The configuration is loaded once here and handed to the handler, which uses it to pick
        // its model service.
        HisModelEntityConfig hisModelEntityConfig = hisModelCommonService.getEntityConfigWithException(entityNumber);
        if (hisModelEntityConfig.getModelType() == HisModelTypeEnum.NO_INTERRUPTION_NO_OVERLAP) {
            return new HisModelLineOPHandler(entityNumber, hisModelEntityConfig, hisModelOPParam, option);
        }
        // Any model type that is not NO_INTERRUPTION_NO_OVERLAP reaches this default branch.
        return new HisModelNonLineOPHandler(entityNumber, hisModelEntityConfig, hisModelOPParam, option);
    }
}
