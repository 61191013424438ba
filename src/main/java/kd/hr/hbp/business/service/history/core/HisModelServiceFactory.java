/*
 * Builds the history model service used by operations; each call creates a new HisModelServiceImpl
 * for the given entity and model config, with nothing cached.
 */
package kd.hr.hbp.business.service.history.core;

import kd.hr.hbp.common.model.history.HisModelEntityConfig;

/**
 * 历史模型服务工厂
 */
public class HisModelServiceFactory {

    private HisModelServiceFactory() {
    }

    /**
     * 操作使用的历史模型服务
     *
     * @param entityNumber 实体编码
     * @param hisModelEntityConfig 实体的历史模型配置
     * @return 历史模型服务
     */
    public static IHisModelService getServiceForOP(String entityNumber, HisModelEntityConfig hisModelEntityConfig) {
        return new HisModelServiceImpl(entityNumber, hisModelEntityConfig);
    }
}
