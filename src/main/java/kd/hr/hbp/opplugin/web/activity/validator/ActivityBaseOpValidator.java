/*
 * Refuses an activity task row that is already handled, that is a row whose billstatus is "C".
 */
package kd.hr.hbp.opplugin.web.activity.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;

public class ActivityBaseOpValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            if (HRStringUtils.equals((String) dataEntity.getValue("billstatus"), "C")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("该任务已处理，不能重复操作。",
                        "ActivityBaseOpValidator_0", "hrmp-hbp-opplugin", new Object[0]));
            }
        }
    }
}
