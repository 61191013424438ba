/*
 * Caps how many records one "save" operation may carry. When the batch is larger than recordLimit,
 * it throws a localized KDBizException before the transaction starts. Every other operation key
 * passes through unchecked. Subclasses change the cap with setRecordLimit, which has to run before
 * beforeExecuteOperationTransaction for the new value to count.
 */
package kd.hr.hbp.opplugin.web;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;
import kd.sdk.annotation.SdkPlugin;

@SdkPlugin(name = "人力云基础资料操作基类")
public class HRDataBaseOp extends AbstractOperationServicePlugIn {

    protected int recordLimit = DEFAULT_RECORD_LIMIT;
    protected static final int DEFAULT_RECORD_LIMIT = 5000;

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        String operationKey = e.getOperationKey();
        DynamicObject[] dys = e.getDataEntities();
        // A null entity array counts as one record, so it passes any limit of 1 or more. For
        // example, with the default 5000, saving 5001 rows throws a message that shows 5000 and
        // 5001.
        int recordCount = 1;
        if (dys != null) {
            recordCount = dys.length;
        }
        switch (operationKey) {
            case "save": // 保存
                // 保存的记录数量不能超过限制阈值
                if (recordCount > recordLimit) {
                    throw new KDBizException(String.format(Locale.ROOT, ResManager.loadKDString("数据量超过限制阈值%1$s，当前记录数：%2$s。",
                            "HRDataBaseOp_0", "hrmp-hbp-business", new Object[0]), recordLimit, recordCount));
                }
                break;
            default:
                // 不需要校验的情况，不处理
                break;
        }
    }

    protected void setRecordLimit(int limit) {
        this.recordLimit = limit;
    }
}
