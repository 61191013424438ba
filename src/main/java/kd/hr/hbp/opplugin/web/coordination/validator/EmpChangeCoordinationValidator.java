/*
 * Validates employee change coordination records before the "confirmeffect" and "markprocessed"
 * operations and attaches an error to each record the operation must reject. For "confirmeffect",
 * each record is checked on its own deal result and group. Before a failing record gets its one
 * combined message, the errors already collected for it are removed. The "effect_skip_validate"
 * option drops the group check. "markprocessed" checks each record on its own deal result only.
 */
package kd.hr.hbp.opplugin.web.coordination.validator;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.hr.hbp.common.constants.coordination.EmpChangeCoordinationConstants;
import kd.hr.hbp.common.constants.coordination.EmpChangeGroupEnum;
import kd.hr.hbp.common.constants.coordination.EmpChgDealResultEnum;
import kd.hr.hbp.common.util.HRStringUtils;

public class EmpChangeCoordinationValidator extends AbstractValidator implements EmpChangeCoordinationConstants {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        String operateKey = this.getOperateKey();
        // Operation keys other than the two handled here pass without any check.
        if (HRStringUtils.equals(operateKey, "confirmeffect")) {
            // A non-empty option value switches to the branch below that ignores the group.
            String variableValue = this.getOption().getVariableValue("effect_skip_validate", "");
            for (ExtendedDataEntity dataEntity : dataEntities) {
                String group = (String) dataEntity.getValue("group");
                String dealResult = (String) dataEntity.getValue("dealresult");
                // A deal result fails unless it is one of the three statuses TOBE_COORD,
                // TOBE_PROCESS or FAIL_PROCESS.
                boolean dealResultFail = !HRStringUtils.equals(dealResult, EmpChgDealResultEnum.TOBE_COORD.getStatus()) && !HRStringUtils.equals(dealResult, EmpChgDealResultEnum.TOBE_PROCESS.getStatus()) && !HRStringUtils.equals(dealResult, EmpChgDealResultEnum.FAIL_PROCESS.getStatus());
                // The group fails for the MSG_CHANGE, CHANGE_BACK or CHANGE_SUPPLE groups.
                boolean groupFail = HRStringUtils.equals(group, EmpChangeGroupEnum.MSG_CHANGE.getGroup()) || HRStringUtils.equals(group, EmpChangeGroupEnum.CHANGE_BACK.getGroup()) || HRStringUtils.equals(group, EmpChangeGroupEnum.CHANGE_SUPPLE.getGroup());
                if (HRStringUtils.isEmpty(variableValue)) {
                    if (groupFail || dealResultFail) {
                        // 本条验证失败时，先清理它已有的校验错误信息
                        List<ValidateResult> validateErrors = this.getValidateContext().getValidateResults().getValidateErrors();
                        // 清理校验错误信息
                        for (ValidateResult validateError : validateErrors) {
                            // This drops the error entries whose primary key equals this record's
                            // id, so the record ends up with only the message added below. The
                            // Long is unboxed before the comparison.
                            validateError.getAllErrorInfo().removeIf(info -> (Long) info.getPkValue() == dataEntity.getDataEntity().getLong("id"));
                            // Prompt fields are cleared on every validate result, not only on this
                            // record's.
                            validateError.getPromptField().clear();
                        }
                    }
                    // The branches are ordered so that when both flags are set, one message covers
                    // both reasons instead of two separate messages.
                    if (groupFail && dealResultFail) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("如下数据不支持当前操作：\n·分类“信息变更、变动撤回、变动补录”数据。（请自行判断是否需要调整业务数据，调整后，将相关变动记录标记为“已处理”）；\n·变动处理状态为“处理中、已处理、无需处理”的数据。（状态为“处理中”的，请通知审批人前往消息中心完成审批生效）", "EmpChangeCoordinationValidator_5", "hrmp-hbp-opplugin", new Object[0]));
                    } else if (dealResultFail) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("如下数据不支持当前操作：\n·变动处理状态为“处理中、已处理、无需处理”的数据。（状态为“处理中”的，请通知审批人前往消息中心完成审批生效）", "EmpChangeCoordinationValidator_6", "hrmp-hbp-opplugin", new Object[0]));
                    } else if (groupFail) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("如下数据不支持当前操作：\n·分类“信息变更、变动撤回、变动补录”数据。（请自行判断是否需要调整业务数据，调整后，将相关变动记录标记为“已处理”）", "EmpChangeCoordinationValidator_7", "hrmp-hbp-opplugin", new Object[0]));
                    }
                } else {
                    // With the option set, the group is never checked. Only the deal result flag can
                    // reject a record here.
                    if (dealResultFail) {
                        List<ValidateResult> validateErrors = this.getValidateContext().getValidateResults().getValidateErrors();
                        // 清理校验错误信息
                        for (ValidateResult validateError : validateErrors) {
                            validateError.getAllErrorInfo().removeIf(info -> (Long) info.getPkValue() == dataEntity.getDataEntity().getLong("id"));
                            validateError.getPromptField().clear();
                        }
                    
                        addErrorMessage(dataEntity, ResManager.loadKDString("如下数据不支持当前操作：\n·变动处理状态为“处理中、已处理、无需处理”的数据。（状态为“处理中”的，请通知审批人前往消息中心完成审批生效）", "EmpChangeCoordinationValidator_6", "hrmp-hbp-opplugin", new Object[0]));
                    }
                }
            }
        } else if (HRStringUtils.equals(operateKey, "markprocessed")) {
            for (int i = 0; i < dataEntities.length; i++) {
                ExtendedDataEntity dataEntity = dataEntities[i];
                String dealResult = (String) dataEntity.getValue("dealresult");
                // Unlike "confirmeffect", only the deal result is checked; the group takes no part.
                if (!HRStringUtils.equals(dealResult, EmpChgDealResultEnum.TOBE_COORD.getStatus()) && !HRStringUtils.equals(dealResult, EmpChgDealResultEnum.TOBE_PROCESS.getStatus()) && !HRStringUtils.equals(dealResult, EmpChgDealResultEnum.FAIL_PROCESS.getStatus())) {
                   addErrorMessage(dataEntity, ResManager.loadKDString("仅支持对“待处理、待确认、处理异常”的数据标记已处理。", "EmpChangeCoordinationValidator_4", "hrmp-hbp-opplugin", new Object[0]));
                }
            }
        }

    }
}
