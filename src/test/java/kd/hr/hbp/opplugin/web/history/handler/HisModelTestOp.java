/*
 * Runs the history-model handler for the operated entity inside the operation's transaction,
 * building its parameters from operation variables and mapping the operation key to a handler
 * method.
 */
package kd.hr.hbp.opplugin.web.history.handler;

import java.sql.Date;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.model.history.param.HisBaseReturnData;
import kd.hr.hbp.common.model.history.param.HisModelOPParam;

/**
 * 测试用历史模型操作插件：按操作编码调用操作处理类，禁用日期与是否生成生效版本取自操作变量，失败则中止操作
 */
public class HisModelTestOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        HisModelOPParam param = new HisModelOPParam();
        // Only the exact text "true" turns this on; a missing variable leaves it false.
        param.setCreateEffectVersion("true".equals(getOption().getVariableValue("createEffectVersion")));
        if (getOption().containsVariable("disableDate")) {
            // Date.valueOf needs yyyy-mm-dd; without the variable no disable date is set.
            param.setDisableDate(Date.valueOf(getOption().getVariableValue("disableDate")));
        }
        IHisModelOPHandler handler = HisModelOPHandlerFactory.getHisModelOPHandler(billEntityType.getName(), param, getOption());
        HisBaseReturnData returnData = switch (e.getOperationKey()) {
            case "save" -> handler.save(e);
            case "confirmchange" -> handler.confirmChange(e);
            case "audit" -> handler.audit(e);
            case "enable" -> handler.enable(e);
            case "disable" -> handler.disable(e);
            case "delete" -> handler.delete(e);
            // Every other key, "revise" among them, goes here.
            default -> handler.revise(e);
        };
        if (!returnData.getFailMsg().isEmpty()) {
            // Failure messages are joined with single spaces, so "a" and "b" become "a b".
            throw new KDBizException(String.join(" ", returnData.getFailMsg().values()));
        }
    }
}
