/*
 * Consents to activity tasks. When the operation transaction ends, it sends every row's activity
 * id and the current user to the hrcs service batchConsentTask in one batch. A failed result
 * becomes a KDBizException that carries getErrorMsg's text. After the transaction, it clears the
 * hrcs_activityins cache and saves the rows again with the handler, the time and billstatus "C".
 * This replaces the base post-processing, which is not called.
 */
package kd.hr.hbp.opplugin.web.activity;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public final class ActivityConsentOp extends ActivityBaseOp {
    private static final Log LOG = LogFactory.getLog(ActivityConsentOp.class);

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs endOperationTransactionArgs) {
        super.endOperationTransaction(endOperationTransactionArgs);

        // requiresNew runs the service call in its own transaction, apart from the operation's
        // transaction. The handle is closed by try-with-resources.
        try (TXHandle h = TX.requiresNew()) {
            List<Long> activityids = Arrays.asList(endOperationTransactionArgs.getDataEntities()).stream().map(dy -> dy.getLong(ACTIVITY_ID)).collect(Collectors.toList());
            // The third argument is always an empty string here. The terminate operation passes a
            // user reason in the same position.
            OperationResult operationResult = (OperationResult) DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSActivityService",
                    "batchConsentTask", new Object[]{activityids,RequestContext.get().getCurrUserId(),""});
            if(!operationResult.isSuccess()){
                // The full result is logged because the exception carries only the message or the
                // joined error codes.
                LOG.warn(operationResult.toString());

                throw new KDBizException(getErrorMsg(operationResult));
            }

        }
    }

    /**
     * super is not called, so the base class's stamp-and-save does not run a second time on the
     * same rows.
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs afterOperationArgs) {
        //清除“人事人事协同活动任务”缓存
        LOG.info("clear hrcs_activityins cache begin");
        // The cache is cleared before the rows are saved again, so later loads of hrcs_activityins
        // through BusinessDataServiceHelper are not served from the cache.
        BusinessDataServiceHelper.removeCache(EntityMetadataCache.getDataEntityType("hrcs_activityins"));
        LOG.info("clear hrcs_activityins cache finish");
        //记录处理人、处理时间并将单据状态置为C后重新保存
        List<ExtendedDataEntity> extendedDataEntities = afterOperationArgs.getSelectedRows();
        List<DynamicObject> successData = Lists.newArrayListWithExpectedSize(extendedDataEntities.size());
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            dataEntity.set("dealuser",RequestContext.get().getCurrUserId());
            dataEntity.set("dealtime",new Date());
            // The only difference from the base post-processing is that billstatus is set to "C"
            // before the save.
            dataEntity.set("billstatus","C");
            successData.add(dataEntity);
        }
        if(extendedDataEntities.size()>0){
            String entityNumber = extendedDataEntities.get(0).getDataEntity().getDataEntityType().getName();
            OperationResult operationResult = OperationServiceHelper.executeOperate("save",
                    entityNumber, successData.toArray(new DynamicObject[0]), OperateOption.create());
            if (!operationResult.isSuccess()){
                // Errors from the nested save are added to this operation's result rather than
                // thrown.
                operationResult.getAllErrorInfo().forEach(result-> getOperationResult().addErrorInfo(result));
            }
        }

    }
}
