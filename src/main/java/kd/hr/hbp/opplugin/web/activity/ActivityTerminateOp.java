/*
 * Terminates activity tasks. When the operation transaction ends, it sends every row's activity
 * id, the current user and the optional "reason" variable to batchTerminateTask in a new
 * transaction. A failed result is logged in full and rethrown as a KDBizException with
 * getErrorMsg's text.
 */
package kd.hr.hbp.opplugin.web.activity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

public class ActivityTerminateOp extends ActivityBaseOp {
    private static final Log LOG = LogFactory.getLog(ActivityTerminateOp.class);

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs endOperationTransactionArgs) {
        super.endOperationTransaction(endOperationTransactionArgs);

        try (TXHandle h = TX.requiresNew()) {
            // Without a "reason" variable, an empty string is sent as the reason.
            String reason = this.getOption().containsVariable("reason") ? this.getOption().getVariableValue("reason") : "";
            List<Long> activityids = Arrays.asList(endOperationTransactionArgs.getDataEntities()).stream().map(dy -> dy.getLong(ACTIVITY_ID)).collect(Collectors.toList());
            OperationResult operationResult = (OperationResult) DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSActivityService",
                    "batchTerminateTask", new Object[]{activityids,RequestContext.get().getCurrUserId(),reason});
            if(!operationResult.isSuccess()){
                LOG.warn(operationResult.toString());
                // The exception carries only the message or the joined error codes, which is why
                // the whole result is logged first.
                throw new KDBizException(getErrorMsg(operationResult));
            }
        }
    }
}
