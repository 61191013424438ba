/*
 * Transfers each activity task to another handler. Per-row parameters come from the JSON variable
 * "transferParams", keyed by row id string, with "handlers" and "description". Each complete row
 * gets its own transferTask call in a new transaction, and incomplete rows get a row-level error.
 * A failed call throws and ends the loop.
 */
package kd.hr.hbp.opplugin.web.activity;

import com.google.common.collect.Maps;

import java.util.Map;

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

public final class ActivityTransferOp extends ActivityBaseOp {
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs endOperationTransactionArgs) {
        super.endOperationTransaction(endOperationTransactionArgs);

        try (TXHandle h = TX.requiresNew()) {
            Map<String,String> variables = this.getOption().getVariables();
            String transferParams = variables.get("transferParams");
            Map<Object,Map> transferParamsMaps;
            if(HRStringUtils.isNotEmpty(transferParams)){
                transferParamsMaps = SerializationUtils.fromJsonString(transferParams, Map.class);
            }else {
                // If the variable is missing or empty, the map stays empty and every row gets the
                // missing-parameter error.
                transferParamsMaps = Maps.newHashMap();
            }
            for(DynamicObject dataEntity : endOperationTransactionArgs.getDataEntities()){
                Map map = transferParamsMaps.get(dataEntity.getString("id"));
                if(map != null){
                    // The value goes through String.valueOf and then parseLong, so a JSON number
                    // 123 or the string "123" both give 123. An absent value gives 0, which counts
                    // as missing. A form that is not a whole number makes parseLong throw.
                    long handler  =  map.get("handlers") == null ? 0 : Long.parseLong(String.valueOf(map.get("handlers")));
                    String description =  (String) map.get("description");
                    // A handler of 0 or an empty description routes the row to the error branch,
                    // and no service call is made.
                    if(0 != handler && !HRStringUtils.isEmpty(description)){
                        OperationResult operationResult = (OperationResult) DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSActivityService",
                                "transferTask", new Object[]{dataEntity.getLong(ACTIVITY_ID), handler,description});
                        if(!operationResult.isSuccess()){
                            // Rows before the failed one have already been transferred in the
                            // separate transaction, and the rows after it are not processed.
                            throw new KDBizException(getErrorMsg(operationResult));
                        }
                    }else {
                        getOperationResult().addErrorInfo(new OperateErrorInfo(ResManager.loadKDString("handlers(处理人)或者description(转交说明)OP参数为空，无法调用。",
                                "ActivityTransferOp_0", "hrmp-hbp-opplugin", new Object[0]),
                                ErrorLevel.Error, dataEntity.getPkValue()));
                    }
                }else {
                    // The row has no entry in transferParams and gets the same message as an
                    // incomplete entry.
                    getOperationResult().addErrorInfo(new OperateErrorInfo(ResManager.loadKDString("handlers(处理人)或者description(转交说明)OP参数为空，无法调用。",
                            "ActivityTransferOp_0", "hrmp-hbp-opplugin", new Object[0]),
                            ErrorLevel.Error, dataEntity.getPkValue()));
                }
            }

        }
    }
}
