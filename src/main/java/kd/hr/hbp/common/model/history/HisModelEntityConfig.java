/*
 * Holds the history model type configured for one entity; the type is final, set at construction
 * and never changed.
 */
package kd.hr.hbp.common.model.history;

import kd.hr.hbp.common.constants.history.HisModelTypeEnum;

/**
 * 实体的历史模型配置
 */
public class HisModelEntityConfig {

    private final HisModelTypeEnum modelType;

    public HisModelEntityConfig(HisModelTypeEnum modelType) {
        this.modelType = modelType;
    }

    public HisModelTypeEnum getModelType() {
        return modelType;
    }
}
