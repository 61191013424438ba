/*
 * Looks up the history model configuration row for an entity number and turns its model type into
 * a HisModelEntityConfig. It throws a business exception when no row exists, and one eagerly
 * created instance is shared by all callers.
 */
package kd.hr.hbp.business.service.history;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelTypeEnum;
import kd.hr.hbp.common.model.history.HisModelEntityConfig;

/**
 * 历史模型公共服务：实体的历史模型配置保存在配置实体hbp_hismodelconfig中
 */
public class HisModelCommonService {

    private static final HisModelCommonService INSTANCE = new HisModelCommonService();

    private HisModelCommonService() {
    }

    public static HisModelCommonService getInstance() {
        return INSTANCE;
    }

    /**
     * 获取实体的历史模型配置，没有配置则抛出异常
     *
     * @param entityNumber 实体编码
     * @return 历史模型配置
     */
    public HisModelEntityConfig getEntityConfigWithException(String entityNumber) {
        // Only the first row that matches the entity number is used; if there are further rows for
        // the same entity, they are ignored.
        DynamicObject config = new HRBaseServiceHelper("hbp_hismodelconfig").queryOriginalOne("modeltype",
                new QFilter[]{new QFilter("entitynumber", "=", entityNumber)});
        if (config == null) {
            throw new KDBizException(String.format(Locale.ROOT, ResManager.loadKDString("实体%s没有历史模型配置。",
                    "HisModelCommonService_0", "hrmp-hbp-business", new Object[0]), entityNumber));
        }
        // valueOf needs the stored modeltype to equal an enum constant name exactly: an unknown
        // value throws IllegalArgumentException and a null one throws NullPointerException.
        return new HisModelEntityConfig(HisModelTypeEnum.valueOf(config.getString("modeltype")));
    }
}
