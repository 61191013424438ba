/*
 * Runs history-model operations for every model type other than NO_INTERRUPTION_NO_OVERLAP. Save,
 * confirm change, audit, enable, delete and revise all use the base-class logic in
 * IHisModelOPHandler. Disable is the only method written here. It filters entities the same way
 * the line handler does but sets no operate date on the disable parameter.
 */
package kd.hr.hbp.opplugin.web.history.handler;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.service.history.util.HisModelCommonUtil;
import kd.hr.hbp.common.model.history.HisModelEntityConfig;
import kd.hr.hbp.common.model.history.param.HisBaseReturnData;
import kd.hr.hbp.common.model.history.param.HisEnableDisableParam;
import kd.hr.hbp.common.model.history.param.HisEnableDisableReturnData;
import kd.hr.hbp.common.model.history.param.HisModelOPParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkInternal;

/**
 * 非无中断无重叠模型操作处理类
 */
@SdkInternal
public class HisModelNonLineOPHandler extends IHisModelOPHandler {

    public HisModelNonLineOPHandler(String entityNumber, HisModelEntityConfig hisModelEntityConfig, HisModelOPParam hisModelOPParam, OperateOption option) {
        super(entityNumber, hisModelEntityConfig, hisModelOPParam, option);
    }

    @Override
    public HisBaseReturnData save(BeginOperationTransactionArgs args) {
        return super.save(args);
    }

    @Override
    public HisBaseReturnData confirmChange(BeginOperationTransactionArgs args) {
        return super.confirmChange(args);
    }

    @Override
    public HisBaseReturnData audit(BeginOperationTransactionArgs args) {
        return super.audit(args);
    }

    @Override
    public HisBaseReturnData disable(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        List<DynamicObject> disableDys = Lists.newArrayListWithExpectedSize(dataEntities.length);
        // Only entities in status "C" are collected. With an empty array or no status-"C" entity,
        // the list stays empty and no service call is made.
        for (DynamicObject dataEntity : dataEntities) {
            String status = HisModelCommonUtil.safeGetStatus(dataEntity);
            if (HRStringUtils.equals(status, "C")) {
                disableDys.add(dataEntity);
            }
        }

        HisEnableDisableReturnData returnData = new HisEnableDisableReturnData();
        if (!disableDys.isEmpty()) {
            // No operate date is set here, unlike the line handler, so the service receives only
            // the entity number and the data list.
            HisEnableDisableParam param = new HisEnableDisableParam();
            param.setEntityNumber(entityNumber);
            param.setDataList(disableDys);
            returnData = hisModelService.disableBo(param);
            // 设置附件字段值
            setAttachmentToOption(returnData.getAttachInfoList(), option);
        }
        // The result is either the service's result or an empty HisEnableDisableReturnData. It is
        // never null.
        return returnData;
    }

    @Override
    public HisBaseReturnData enable(BeginOperationTransactionArgs args) {
        return super.enable(args);
    }

    @Override
    public HisBaseReturnData delete(BeginOperationTransactionArgs args) {
        return super.delete(args);
    }

    @Override
    public HisBaseReturnData revise(BeginOperationTransactionArgs args) {
        return super.revise(args);
    }
}
