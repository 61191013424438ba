/*
 * Loads the result item fields and registers the formula setting validator so it runs ahead of the
 * other validators.
 */
package kd.hr.hbp.opplugin.web.formula;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.ValidatePriority;
import kd.hr.hbp.opplugin.validator.formula.FormulaSettingValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public final class FormulaSettingOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Keeps the fields that the base operation requests before adding the two below.
        super.onPreparePropertys(e);
        // 增加结果项名称、结果项编码校验
        e.getFieldKeys().add("resultitem");
        // The validator reads both the result item and its id, so both must be loaded.
        e.getFieldKeys().add("resultitemid");
    }

    /**
     * 监听事件处理，添加校验器
     * @param addValidatorsEventArgs 添加校验器事件参数
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        FormulaSettingValidator formulaSettingValidator = new FormulaSettingValidator();
        // Priority First makes this validator run before validators with a lower priority on the
        // same operation.
        formulaSettingValidator.setValidatePriority(ValidatePriority.First);
        addValidatorsEventArgs.addValidator(formulaSettingValidator);
    }
}
