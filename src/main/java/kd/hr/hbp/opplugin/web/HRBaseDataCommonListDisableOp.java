/*
 * Registers HRBaseDataCommonListDisableValidator for the operation and inherits the save record
 * limit from HRDataBaseOp.
 */
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.validator.HRBaseDataCommonListDisableValidator;

public final class HRBaseDataCommonListDisableOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        addValidatorsEventArgs.addValidator(new HRBaseDataCommonListDisableValidator());
    }
}
