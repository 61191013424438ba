/*
 * Refuses an activity task row that references no activity instance (activityins).
 */
package kd.hr.hbp.opplugin.web.activity.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class ActivityCustomValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            // Each row without an activity instance gets one message; rows with an instance get
            // none from this validator.
            if (dataEntity.getValue("activityins") == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("活动任务实例为空，无法操作。",
                        "ActivityCustomValidator_0", "hrmp-hbp-opplugin", new Object[0]));
            }
        }
    }
}
