/*
 * Rejects activity tasks back to a node, one row at a time. The parameters come from the JSON
 * operation variable "rejectParams", a map keyed by row id string whose entries hold rejectto,
 * reason and rejectbacktonode. Each row that has both rejectto and reason gets its own
 * rejectToNode call in a new transaction. Rows without them get a row-level error instead. A
 * failed service call throws and stops the remaining rows.
 */
package kd.hr.hbp.opplugin.web.activity;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public final class ActivityRejectOp extends ActivityBaseOp {
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs endOperationTransactionArgs) {
        super.endOperationTransaction(endOperationTransactionArgs);

        try (TXHandle h = TX.requiresNew()) {
            Map<String,String> variables = this.getOption().getVariables();
            String rejectParams = variables.get("rejectParams");
            Map<Object,Map> rejectParamsMaps;
            if(HRStringUtils.isNotEmpty(rejectParams)){
                // If the variable is missing or empty, the map stays empty and every row ends up
                // with the missing-parameter error.
                rejectParamsMaps = SerializationUtils.fromJsonString(rejectParams, Map.class);
            }else {
                rejectParamsMaps = Maps.newHashMap();
            }
            for(DynamicObject dataEntity : endOperationTransactionArgs.getDataEntities()){
                // JSON object keys are strings, so the id is turned into one. For example, id 1001
                // is looked up as "1001".
                Map map = rejectParamsMaps.get(String.valueOf(dataEntity.get("id")));
               if(map != null){
                   String rejectTo =  (String) map.get("rejectto");
                   String reason =  (String) map.get("reason");
                   // An absent value means false. Otherwise its string form goes to
                   // Boolean.valueOf, so only "true" in any letter case gives true; for example,
                   // "yes" gives false.
                   Boolean rejectBackToNode = map.get("rejectbacktonode") == null ? false : Boolean.valueOf(String.valueOf(map.get("rejectbacktonode")));

                   if(!HRStringUtils.isEmpty(rejectTo) && !HRStringUtils.isEmpty(reason)){
                       // The "#NULL" marker passes the non-empty check and is then sent as an
                       // empty string. This is the only way to send an empty reject target.
                       rejectTo = rejectTo.equals("#NULL") ? "" : rejectTo;
                       OperationResult operationResult = (OperationResult) DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSActivityService",
                               "rejectToNode", new Object[]{dataEntity.getLong(ACTIVITY_ID), RequestContext.get().getCurrUserId(),
                                       reason,rejectTo,rejectBackToNode});
                       if(!operationResult.isSuccess()){
                           // Throwing inside the loop stops the remaining rows, while the calls
                           // already made for earlier rows stay done in their own transaction.
                           throw new KDBizException(getErrorMsg(operationResult));
                       }
                   }else {
                       getOperationResult().addErrorInfo(new OperateErrorInfo(ResManager.loadKDString("rejectto(驳回节点)或者reason(驳回原因)OP参数为空，无法调用。",
                               "ActivityRejectOp_0", "hrmp-hbp-opplugin", new Object[0]),
                               ErrorLevel.Error, dataEntity.getPkValue()));
                   }
               }else {
                   // The same message is used whether the row has no entry at all or an entry
                   // missing rejectto or reason.
                   getOperationResult().addErrorInfo(new OperateErrorInfo(ResManager.loadKDString("rejectto(驳回节点)或者reason(驳回原因)OP参数为空，无法调用。",
                           "ActivityRejectOp_0", "hrmp-hbp-opplugin", new Object[0]),
                           ErrorLevel.Error, dataEntity.getPkValue()));
               }

            }

        }
    }
}
