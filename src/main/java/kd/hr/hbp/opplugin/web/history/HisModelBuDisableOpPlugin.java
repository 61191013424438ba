/*
 * Keeps the base operation's validators and adds the platform's base data disable check.
 */
package kd.hr.hbp.opplugin.web.history;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.form.plugin.bdctrl.BaseDataDisableValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 业务单元禁用前增加基础数据禁用校验
 */
public class HisModelBuDisableOpPlugin extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new BaseDataDisableValidator());
    }
}
