/*
 * Runs the action buttons of a verif bill by handing them to an employee coordination service. The
 * service is picked by the scene and app of the hrcs_coordbizobject record whose verifbilltype
 * matches this bill's entity. beforeExecuteOperationTransaction calls that service before the
 * operation transaction and keeps the returned map in the resultMap field.
 * beginOperationTransaction reads that field for the same operation key. It reports each failed
 * bill as a fatal error and drops it from the entities the transaction will save, so one bad bill
 * does not fail the whole batch. Only the shared field links the two hooks, so they must run in
 * that order on the same instance.
 */
package kd.hr.hbp.opplugin.web.coordination;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.coordination.api.EmployeeCoordService;
import kd.hr.hbp.business.coordination.impl.AbstractEmployeeCoordService;
import kd.hr.hbp.business.coordination.impl.AbstractHrDataCoordService;
import kd.hr.hbp.business.coordination.model.VerifBillDealWayEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.coordination.EmpChangeCoordinationConstants;
import kd.hr.hbp.common.constants.coordination.EmpChgDealResultEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hbp.opplugin.web.coordination.validator.EmpChangeCoordinationValidator;

public final class EmpChangeCoordinationOp extends HRDataBaseOp implements EmpChangeCoordinationConstants {

    private static final Log LOGGER = LogFactory.getLog(EmpChangeCoordinationOp.class);

    /**
     * Filled by beforeExecuteOperationTransaction and read by the handel methods. It is replaced
     * only when a service call returns a non-null map, so an unmatched operation key leaves the
     * previous contents in place.
     */
    private final Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // The loaded fields serve later steps: retryGenerate reads dealresult, buildErrorMsg reads
        // employeev.empnumber, and confirmeffect writes dealway before saving. Without them those
        // reads and the save would lack the values.
        args.getFieldKeys().add("group");
        args.getFieldKeys().add("dealresult");
        args.getFieldKeys().add("employeev.empnumber");
        args.getFieldKeys().add("dealway");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new EmpChangeCoordinationValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        String operationKey = e.getOperationKey();
        DynamicObject[] dataEntities = e.getDataEntities();
        // Returning early on an empty batch skips the configuration lookup, so no missing-config
        // exception is raised when there is nothing to do.
        if (dataEntities.length == 0) {
            return;
        }

        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_coordbizobject");
        DynamicObject coordBizObj = helper.queryOriginalOne("number, objectype.number, scene.number, coordapp.number",
                new QFilter[]{new QFilter("verifbilltype", "=", billEntityType.getName())});
        // Every operation key needs the scene and app numbers, so a bill type with no coordination
        // business object aborts the whole operation here.
        if (coordBizObj == null) {
            throw new KDBizException(ResManager.loadKDString("当前核定单未配置对应的协作业务对象。",
                    "EmpChangeCoordinationOp_4", "hrmp-hbp-opplugin",
                    new Object[0]));
        }
        String objectType = coordBizObj.getString("objectype.number");
        String sceneNum = coordBizObj.getString("scene.number");
        String bizAppId = coordBizObj.getString("coordapp.number");

        // Only effectVerifBills takes ids; the other service calls take the entities themselves.
        List<Long> ids = Arrays.stream(dataEntities).map(data -> data.getLong("id"))
                .collect(Collectors.toList());
        // This local shadows the field and is copied into it only at the end.
        Map<String, Object> resultMap = null;
        switch (operationKey) {
            case "markprocessed":
                LOGGER.info("EmpChangeCoordinationOp mark processed start.");
                resultMap = AbstractEmployeeCoordService.matchService(sceneNum, bizAppId).markVerifBillDone(dataEntities);
                break;
            case "markprocessedwithworkflow":
                LOGGER.info("EmpChangeCoordinationOp mark processed start.");
                resultMap = AbstractEmployeeCoordService.matchService(sceneNum, bizAppId)
                        .markVerifBillDoneWithoutPre(dataEntities);
                break;
            case "cancelmark":
                LOGGER.info("EmpChangeCoordinationOp cancel mark start.");
                resultMap = AbstractEmployeeCoordService.matchService(sceneNum, bizAppId)
                        .unMarkVerifBillDone(dataEntities);
                break;
            case "confirmeffect":
                LOGGER.info("EmpChangeCoordinationOp confirm effect start.");
                // 立即生效，需将处理方式改为手动处理
                HRBaseServiceHelper currentHelper = new HRBaseServiceHelper(billEntityType.getName());
                TXHandle txHandle = TX.requiresNew("EmpChangeCoordinationOp.beforeExecuteOperationTransaction");
                try {
                    for (DynamicObject dataEntity : dataEntities) {
                        dataEntity.set("dealway", VerifBillDealWayEnum.MANUAL_DEAL.getValue());
                    }
                    currentHelper.save(dataEntities);
                    txHandle.commit();
                } catch (Exception ex) {
                    txHandle.markRollback();
                    throw ex;
                } finally {
                    txHandle.close();
                }
                resultMap = AbstractEmployeeCoordService.matchService(sceneNum, bizAppId).effectVerifBills(objectType, ids);
                break;
            case "confirmeffectwithworkflow":
                resultMap = AbstractEmployeeCoordService.matchService(sceneNum, bizAppId).effectVerifBills(objectType, ids);
                break;
            case "markfailwithworkflow":
                resultMap = AbstractEmployeeCoordService.matchService(sceneNum, bizAppId).markVerifBillFail(dataEntities);
                break;
            case "doretrygenerate":
                LOGGER.info("retrygenerate start.");
                // Only retry-generate needs the coordination business object number, which is
                // passed on to retryPullAndGenerate.
                String coordBizObject = coordBizObj.getString("number");
                resultMap = retryGenerate(dataEntities, sceneNum, bizAppId, coordBizObject);
                break;
            default:
                break;
        }
        // A null map leaves the field as it was rather than clearing it.
        if (resultMap != null) {
            this.resultMap.clear();
            this.resultMap.putAll(resultMap);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operationKey = e.getOperationKey();
        // Each branch reads the map stored for the same key in beforeExecuteOperationTransaction.
        // retryGenerate always puts a success entry in its map, and handelReGenerateResult unboxes
        // that entry directly.
        switch (operationKey) {
            case "markprocessed":
            case "cancelmark":
            case "markprocessedwithworkflow":
            case "markfailwithworkflow":
                handelMarkResult(resultMap, e);
                break;
            case "confirmeffect":
            case "confirmeffectwithworkflow":
                handelConfirmEffectResult(resultMap, e);
                break;
            case "doretrygenerate":
                handelReGenerateResult(resultMap, e);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        try {
            // Checks for transactions left open during the operation, such as the one opened for
            // confirmeffect. Any exception is only logged, so the finished operation's outcome is
            // not changed.
            TX.checkLeak();
        } catch (Exception ex) {
            LOGGER.error("EmpChangeCoordinationOp afterExecuteOperationTransaction error.", ex);
        }
    }

    /**
     * Adds one fatal error per failed bill, using that bill's own failmsg or a default text, and
     * removes those bills from the transaction. A bill that took effect but carries a failmsg is
     * treated as a warning, not an error.
     */
    private void handelConfirmEffectResult(Map<String, Object> resultMap, BeginOperationTransactionArgs e) {
        List<DynamicObject> successVerifBills = (List<DynamicObject>) resultMap.get("successVerifBills");
        List<DynamicObject> failVerifBills = (List<DynamicObject>) resultMap.get("failVerifBills");
        long failCount = 0;
        if (failVerifBills != null) {
            failCount += failVerifBills.size();
        }
        // The employee number prefix is added only when more than one bill failed. For example,
        // with failures for E001 and E002 the messages read "E001:msg" and "E002:msg". With a
        // single failure the message is just "msg".
        boolean isBatch = failCount > 1;
        LOGGER.info("EmpChangeCoordinationOp handelConfirmEffectResult start failCount: {}", failCount);
        if (failVerifBills != null && !failVerifBills.isEmpty()) {
            // 失败的需要从事务实体释放掉, 否则整个操作都会失败
            List<Long> errorDyIds = Lists.newArrayListWithExpectedSize(failVerifBills.size());
            for (DynamicObject failVerifBill : failVerifBills) {
                Long errorDataId = failVerifBill.getLong("id");
                String failMsg = failVerifBill.getString("failmsg");
                if (HRStringUtils.isEmpty(failMsg)) {
                    failMsg = ResManager.loadKDString("确认生效失败。",
                            "EmpChangeCoordinationOp_2", "hrmp-hbp-opplugin", new Object[0]);
                }
                ValidationErrorInfo operateErrorInfo = new ValidationErrorInfo();
                operateErrorInfo.setPkValue(errorDataId);
                operateErrorInfo.setErrorLevel(ErrorLevel.FatalError.toString());
                operateErrorInfo.setMessage(buildErrorMsg(failVerifBill, failMsg, isBatch));
                getOperationResult().addErrorInfo(operateErrorInfo);
                errorDyIds.add(errorDataId);
            }
            List<DynamicObject> dataEntityList = Arrays.stream(e.getDataEntities()).collect(Collectors.toList());

            // Matching uses the boxed Long ids. The entity array is replaced only when removeIf
            // actually dropped something.
            if (dataEntityList.removeIf(data -> errorDyIds.contains(data.getLong("id")))) {
                e.setDataEntities(dataEntityList.toArray(new DynamicObject[0]));
            }
            LOGGER.info("EmpChangeCoordinationOp handelConfirmEffectResult dataEntityListSize: {}", dataEntityList.size());
        }
        if (successVerifBills != null && !successVerifBills.isEmpty()) {
            // 如果有生效成功的，并且失败原因不为空，认为是告警
            for (DynamicObject successVerfBill : successVerifBills) {
                // The first successful bill with a non-empty failmsg sets one shared warnMsg in
                // custom data, and the break stops further checks. The standard result message is
                // hidden only when nothing failed and validation passed, so the warning is the
                // only feedback.
                if (HRStringUtils.isNotEmpty(successVerfBill.getString("failmsg"))) {
                    LOGGER.debug("EmpChangeCoordinationOp handelConfirmEffectResult successVerfBill fail id: {}",
                            successVerfBill.get("id"));
                    Map<String, String> customData = getOperationResult().getCustomData();
                    if (customData == null) {
                        customData = Maps.newHashMapWithExpectedSize(1);
                        getOperationResult().setCustomData(customData);
                    }
                    customData.put("warnMsg",
                            ResManager.loadKDString("确认生效成功，但存在告警信息，请查看异常原因并关注处理。",
                                    "EmpChangeCoordinationOp_3", "hrmp-hbp-opplugin", new Object[0]));
                    //  告警说明全部生效成功，不需要提示
                    if (failCount == 0 && getOperationResult().getValidateResult().isSuccess()) {
                        getOperationResult().setShowMessage(false);
                    }
                    break;
                }
            }
        }
    }

    private void handelMarkResult(Map<String, Object> resultMap, BeginOperationTransactionArgs e) {
        // With no failures the entities pass through unchanged.
        List<DynamicObject> failVerifBills = (List<DynamicObject>) resultMap.get("failVerifBills");
        if (failVerifBills == null || failVerifBills.isEmpty()) {
            return;
        }
        String message = (String) resultMap.get("message");
        // If the service gave no message, only markprocessed gets the first default text. Every
        // other key routed here gets the second text.
        if (HRStringUtils.isEmpty(message)) {
            String operationKey = e.getOperationKey();
            message = HRStringUtils.equals(
                    operationKey, "markprocessed") ? ResManager.loadKDString("标记已处理失败。",
                    "EmpChangeCoordinationOp_0", "hrmp-hbp-opplugin", new Object[0])
                    : ResManager.loadKDString("取消标记失败。",
                    "EmpChangeCoordinationOp_1", "hrmp-hbp-opplugin", new Object[0]);
        }
        // 失败的需要从事务实体释放掉, 否则整个操作都会失败
        List<Long> errorDyIds = Lists.newArrayListWithExpectedSize(failVerifBills.size());
        for (DynamicObject failVerifBill : failVerifBills) {
            Long errorDataId = failVerifBill.getLong("id");
            ValidationErrorInfo operateErrorInfo = new ValidationErrorInfo();
            operateErrorInfo.setPkValue(errorDataId);
            operateErrorInfo.setErrorLevel(ErrorLevel.FatalError.toString());
            // Every failed bill shares one message, unlike confirm effect, which uses each bill's
            // own failmsg. The number prefix applies when the failure list has more than one
            // entry.
            operateErrorInfo.setMessage(buildErrorMsg(failVerifBill, message, failVerifBills.size() > 1));
            getOperationResult().addErrorInfo(operateErrorInfo);
            errorDyIds.add(errorDataId);
        }
        List<DynamicObject> dataEntityList = Arrays.stream(e.getDataEntities()).collect(Collectors.toList());

        if (dataEntityList.removeIf(data -> errorDyIds.contains(data.getLong("id")))) {
            e.setDataEntities(dataEntityList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Retry-generate succeeds or fails as a whole. On failure every entity gets the same fatal
     * error, and the entity array is emptied so nothing is saved.
     */
    private void handelReGenerateResult(Map<String, Object> resultMap, BeginOperationTransactionArgs e) {
        Boolean isSuccess = (Boolean) resultMap.get("success");
        if (!isSuccess) {
            for (DynamicObject failVerifBill : e.getDataEntities()) {
                Long errorDataId = failVerifBill.getLong("id");
                ValidationErrorInfo operateErrorInfo = new ValidationErrorInfo();
                operateErrorInfo.setPkValue(errorDataId);
                operateErrorInfo.setErrorLevel(ErrorLevel.FatalError.toString());
                operateErrorInfo.setMessage((String) resultMap.get("message"));
                getOperationResult().addErrorInfo(operateErrorInfo);
            }
            e.setDataEntities(new DynamicObject[0]);
        }
    }

    /**
     * The prefix needs both a batch and a non-empty employee number. Otherwise the message is
     * returned as is.
     */
    private String buildErrorMsg(DynamicObject bill, String errorMsg, boolean isBatch) {
        String number = bill.getString("employeev.empnumber");
        if (isBatch && HRStringUtils.isNotEmpty(number)) {
            return number + ":" + errorMsg;
        } else {
            return errorMsg;
        }
    }

    /**
     * Sorts bills by dealresult and hands them to the service. Completed bills are skipped,
     * in-process bills go to the executing list, and all others go to the retry list. For example,
     * bills 1 (complete), 2 (in process) and 3 (failed) give retry [3] and executing [2]. The
     * service map is reduced to a success flag plus a default message on failure.
     */
    private Map<String, Object> retryGenerate(DynamicObject[] dynamicObjects,
                                              String sceneNum,
                                              String coordApp, String coordBizObject) {
        List<Long> retryIdList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
        List<Long> executingIdList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            String dealResult = dynamicObject.getString("dealresult");
            if (EmpChgDealResultEnum.COMPLETE_PROCESS.getStatus().equals(dealResult)) {
                continue;
            }
            if (EmpChgDealResultEnum.IN_PROCESS.getStatus().equals(dealResult)) {
                executingIdList.add(dynamicObject.getLong("id"));
            } else {
                //重新生成中，失败的，这部分都走重试拉取
                retryIdList.add(dynamicObject.getLong("id"));
            }
        }
        // This resolves the service through AbstractHrDataCoordService with the
        // EmployeeCoordService interface, unlike the AbstractEmployeeCoordService lookup used by
        // the other operations.
        EmployeeCoordService coordService = AbstractHrDataCoordService.matchService(sceneNum, coordApp, EmployeeCoordService.class);
        String billFormId = billEntityType.getName();
        Map<String, Object> resultMap = coordService.retryPullAndGenerate(billFormId,
                coordBizObject, retryIdList, executingIdList);
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        // A null map or a missing success entry counts as failure, so the caller always finds a
        // Boolean under success.
        if (resultMap == null || resultMap.get("success") == null) {
            map.put("success", false);
            map.put("message", ResManager.loadKDString("重新生成失败，请查看异常原因。",
                    "EmpChangeCoordinationOp_5", "hrmp-hbp-opplugin", new Object[0]));
            LOGGER.info("coordService.retryPullAndGenerate result：{}", map);
            return map;
        }
        Boolean isSuccess = (Boolean) resultMap.get("success");
        if (isSuccess) {
            map.put("success", true);
        } else {
            map.put("success", false);
            map.put("message", ResManager.loadKDString("重新生成失败，请查看异常原因。",
                    "EmpChangeCoordinationOp_5", "hrmp-hbp-opplugin", new Object[0]));
        }
        LOGGER.info("coordService.retryPullAndGenerate result：{}", map);
        return map;
    }


}
