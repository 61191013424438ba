/*
 * Runs history-model operations for entities whose model type is NO_INTERRUPTION_NO_OVERLAP, the
 * type for which the factory picks this class. Save, confirm change, audit, enable, delete and
 * revise go straight to the shared logic in IHisModelOPHandler. Only disable differs: it also
 * passes the disable date taken from the operation parameter.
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
 * 无中断无重叠模型操作处理类
 */
@SdkInternal
public class HisModelLineOPHandler extends IHisModelOPHandler {

    public HisModelLineOPHandler(String entityNumber, HisModelEntityConfig hisModelEntityConfig, HisModelOPParam hisModelOPParam, OperateOption option) {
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

    /**
     * Only entities whose status is "C" are disabled. Others are skipped without an error. For
     * example, with statuses A, C and B, only the second entity is sent to the service.
     */
    @Override
    public HisBaseReturnData disable(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        List<DynamicObject> disableDys = Lists.newArrayListWithExpectedSize(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            String status = HisModelCommonUtil.safeGetStatus(dataEntity);
            if (HRStringUtils.equals(status, "C")) {
                disableDys.add(dataEntity);
            }
        }

        // When no entity qualifies, an empty return data object comes back and the service is
        // never called.
        HisEnableDisableReturnData returnData = new HisEnableDisableReturnData();
        if (!disableDys.isEmpty()) {
            HisEnableDisableParam param = new HisEnableDisableParam();
            param.setEntityNumber(entityNumber);
            // The disable date is what sets this handler apart from the non-line one.
            // hisModelOPParam is never null here, because the base constructor puts a default
            // object in its place, so this call cannot fail on a missing parameter.
            param.setOperateDate(hisModelOPParam.getDisableDate());
            param.setDataList(disableDys);
            returnData = hisModelService.disableBo(param);
            // 设置附件字段值
            setAttachmentToOption(returnData.getAttachInfoList(), option);
        }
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
