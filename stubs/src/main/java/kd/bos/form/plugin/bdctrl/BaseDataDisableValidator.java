/* Stand-in for the platform's base-data disable check: a row that is not enabled cannot be disabled. */
package kd.bos.form.plugin.bdctrl;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class BaseDataDisableValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            if (!"1".equals(dataEntity.getDataEntity().getString("enable"))) {
                addErrorMessage(dataEntity, "数据未启用，不能禁用。");
            }
        }
    }
}
