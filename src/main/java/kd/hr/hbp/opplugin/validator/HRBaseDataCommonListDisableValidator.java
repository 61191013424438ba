/*
 * Checks the rows of a list disable: a row that is already disabled, or not yet audited, cannot be
 * disabled and gets one message for each reason.
 */
package kd.hr.hbp.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;

public class HRBaseDataCommonListDisableValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            if (!HRStringUtils.equals(dy.getString("enable"), "1")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("数据已禁用，不能重复禁用。",
                        "HRBaseDataCommonListDisableValidator_0", "hrmp-hbp-opplugin", new Object[0]));
            }
            if (!HRStringUtils.equals(dy.getString("status"), "C")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("数据未审核，不能禁用。",
                        "HRBaseDataCommonListDisableValidator_1", "hrmp-hbp-opplugin", new Object[0]));
            }
        }
    }
}
