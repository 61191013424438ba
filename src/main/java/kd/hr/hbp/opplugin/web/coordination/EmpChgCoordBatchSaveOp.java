/*
 * Batch-assigns values to employee-change coordination verification bills through the rule engine,
 * then saves them. Inside the transaction it creates a temporary policy from the option's default
 * results and loads the bills for the selected ids in parallel chunks. It calls the rule engine
 * once for all bills, restricted to that policy, copies each bill's results onto it, deletes the
 * policy, and saves the bills to the entity named by ENTITY_NUM. After the transaction, the
 * operation result is rewritten to list the selected ids. All input arrives through operation
 * option variables.
 */
package kd.hr.hbp.opplugin.web.coordination;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.coordination.api.EmployeeCoordService;
import kd.hr.hbp.business.coordination.impl.AbstractHrDataCoordService;
import kd.hr.hbp.business.coordination.model.CoordThreadTaskTypeEnum;
import kd.hr.hbp.business.coordination.model.CoordUnifiedTaskType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRCoordServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.constants.coordination.EmpChangeCoordinationConstants;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 异动协同批量赋值op
 */
public final class EmpChgCoordBatchSaveOp extends HRDataBaseOp implements EmpChangeCoordinationConstants {

    private static final Log LOGGER = LogFactory.getLog(EmpChgCoordBatchSaveOp.class);

    /**
     * Bills are built and saved inside the transaction, so any failure in getOperateData surfaces
     * as KDBizException before the save runs.
     */
    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] operateData = this.getOperateData();
        // ENTITY_NUM names the entity the assigned bills are written to; it need not be the entity
        // the operation was started on.
        String entityNum = this.getOption().getVariableValue("ENTITY_NUM");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNum);
        serviceHelper.save(operateData);
    }

    /**
     * Reports every selected id as successful and sets the bill count to the number of selected
     * ids, whatever ids the save itself produced.
     */
    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        this.getOperationResult().getSuccessPkIds().remove(null);
        List<Long> selectIds = JSONArray.parseArray(this.getOption().getVariableValue("selectIds"), Long.class);
        // Clearing first keeps ids from the save from being duplicated or mixed with the selected
        // ids added next.
        this.getOperationResult().getSuccessPkIds().clear();
        this.getOperationResult().setBillCount(selectIds.size());
        this.getOperationResult().getSuccessPkIds().addAll(selectIds);
    }

    /**
     * Builds a policy request covering the HR root org and its subordinates, in FullMatch mode and
     * enabled, tied to the sceneId option and the app id, with the raw defaultresultjson as its
     * results. It returns the new policy id.
     */
    private Long savePolicy(String appId){
        Long sceneId = Long.parseLong(this.getOption().getVariableValue("sceneId"));
        String defaultResults = this.getOption().getVariableValue("defaultresultjson");
        Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(16);
        List<Map<String, Object>> entryBuList = Lists.newArrayListWithExpectedSize(2);
        Map<String, Object> buMap = Maps.newHashMapWithExpectedSize(16);
        long buRootOrgId = OrgServiceUtil.getHRRootOrgId();
        buMap.put("entitybu", buRootOrgId);
        buMap.put("containssub", true);
        entryBuList.add(buMap);
        String timeMillisStr = String.valueOf(System.currentTimeMillis());
        // Uses the last six digits of the current millisecond time, e.g. a value ending in 123456
        // gives "EmpChgCoordBatchSave_123456"; the suffix repeats every 1,000,000 ms.
        String timeNo = timeMillisStr.substring(timeMillisStr.length() - 6);
        requestMap.put("number",
                "EmpChgCoordBatchSave_" + timeNo);
        requestMap.put("entrybulist", entryBuList);
        requestMap.put("policymode", "FullMatch");
        requestMap.put("enable", "1");
        requestMap.put("name",
                "EmpChgCoordBatchSave_" + timeNo);
        requestMap.put("scene", sceneId);
        requestMap.put("bizappid", appId);
        requestMap.put("createbu", buRootOrgId);
        requestMap.put("results", defaultResults);

        Map<String, Object> responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm",
                "IBRMPolicyService", "addPolicy",
                new Object[]{requestMap});
        // Any code other than 200 logs the whole request and throws with the service's errorMsg.
        int resultCode = (Integer) responseMap.get("resultCode");
        if (200 != resultCode) {
            LOGGER.error("savePolicy_error:{}", requestMap);
            throw new KDBizException(responseMap.get("errorMsg").toString());
        }
        return (Long) responseMap.get("policyId");
    }

    /**
     * Deletes by a one-element id list; a delete count other than exactly 1 is treated as failure.
     */
    private void deletePolicy(Long policyId){
        Integer delCount = (Integer) HRMServiceHelper.invokeHRMPService("brm",
                "IBRMPolicyService", "deletePolicy",
                new Object[]{Lists.newArrayList(policyId)});
        if (1 != delCount) {
            LOGGER.error("deletePolicy_error:{}", policyId);
            throw new KDBizException("deletePolicy_error");
        }
    }


    /**
     * The order matters: the policy must exist before the engine is told to execute only it, and
     * it is removed once the results are in or the call failed. Every exception, including the
     * specific messages from savePolicy and the engine, is logged and replaced by one generic
     * localized message.
     */
    private DynamicObject[] getOperateData(){
        try {
            String appId = this.getOption().getVariableValue("APP");
            //创建临时策略
            Long policyId = savePolicy(appId);
            try {
                // 调用场规：批量赋值
                return callRuleEngine(appId, policyId);
            } finally {
                //删除策略
                deletePolicy(policyId);
            }
        } catch (Exception ex) {
            LOGGER.error("getOperateData_error", ex);
            throw new KDBizException(ResManager.loadKDString("批量赋值失败，请联系管理员。", "EmpChgCoordBatchSaveOp_0", "hrmp-hbp-opplugin"));
        }
    }

    /**
     * 批量调用场规
     */
    private DynamicObject[] callRuleEngine(String appId, Long policyId) throws ExecutionException, InterruptedException, TimeoutException {
        // Same selectIds option that afterExecuteOperationTransaction reports, parsed as a JSON
        // array of longs.
        List<Long> selectIds = JSONArray.parseArray(this.getOption().getVariableValue("selectIds"), Long.class);
        String coordApp = this.getOption().getVariableValue("COORD_APP");
        String scene = this.getOption().getVariableValue("SCENE");
        String coordBizObject = this.getOption().getVariableValue("COORD_BIZ_OBJECT");
        // Keys are the loaded bills and values are the input parameters sent to the rule engine
        // for that bill.
        Map<DynamicObject, Map<String, Object>> verBillMap = Maps.newHashMapWithExpectedSize(selectIds.size());
        // 异步批量处理
        CoordUnifiedTaskType taskType = new CoordUnifiedTaskType(CoordThreadTaskTypeEnum.COORD_BATCH_SAVE_CACHE);
        List<Future<Map<DynamicObject, Map<String, Object>>>> futures = Lists.newArrayListWithExpectedSize(4);
        // Chunks of 50 run as separate tasks, e.g. 120 ids give tasks of 50, 50 and 20. The
        // request and operation contexts are handed over so each task runs as the caller, and the
        // coordination service is resolved inside the task from scene and coordApp.
        for (List<Long> partition : Lists.partition(selectIds, 50)) {
            Future<Map<DynamicObject, Map<String, Object>>> future = HRThreadExecutorService.submit(
                    () -> {
                        EmployeeCoordService coordService = AbstractHrDataCoordService.matchService(scene,
                                coordApp, EmployeeCoordService.class);
                        return coordService.getVerBillMap(coordBizObject, partition);
                    },
                    taskType, RequestContext.get(), OperationContext.get());
            futures.add(future);
        }
        // Futures are awaited in submission order, each for up to 5 minutes, so the total wait can
        // exceed 5 minutes; a timeout or task failure ends the whole batch.
        for (Future<Map<DynamicObject, Map<String, Object>>> future : futures) {
            // 最多等待5分钟
            verBillMap.putAll(future.get(5, TimeUnit.MINUTES));
        }
        long rootOrgId = OrgServiceUtil.getHRRootOrgId();
        //查找BU编码
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_org");
        // Only the number field of the root org is loaded; it is sent as buNumber for every bill.
        DynamicObject org = serviceHelper.loadOne("number", new QFilter("id", "=", rootOrgId));
        //构建参数
        List<Map<String, Object>> resMapList = Lists.newArrayListWithExpectedSize(verBillMap.size());
        // One engine request per bill; serialNumber carries the bill id as a string so responses
        // can be matched back to bills.
        for (Map.Entry<DynamicObject, Map<String, Object>> entry : verBillMap.entrySet()) {
            Map<String, Object> resMap = Maps.newHashMapWithExpectedSize(4);
            resMap.put("bizApp", appId);
            resMap.put("sceneNumber", scene);
            resMap.put("buNumber", org.getString("number"));
            resMap.put("inputParams", entry.getValue());
            resMap.put("executePolicyIds", Lists.newArrayList(policyId));
            resMap.put("serialNumber", entry.getKey().getString("id"));
            resMapList.add(resMap);
        }
        //默认结果集
        List<Map<String, Object>> valueResponseList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("brm",
                "IBRMRuleService", "batchCallRuleEngineDif",
                new Object[]{resMapList});
        LOGGER.info("getOperateData_callRuleEngine,valueResponse:{}", valueResponseList);
        String defaultResultJSON = this.getOption().getVariableValue("defaultresultjson");
        // The default result JSON is parsed again to learn which sub-properties of basedata
        // results should be kept.
        RuleResultInfo ruleResultInfo = SerializationUtils.fromJsonString(defaultResultJSON, RuleResultInfo.class);
        Map<String, Set<String>> paramMap = getParamMap(ruleResultInfo);
        //结果赋值
        Map<String, Map<String, Object>> strategyResultMap = Maps.newHashMapWithExpectedSize(valueResponseList.size());
        // A single response whose code is not "200" aborts the whole batch; errorMsg is used, or
        // responseDesc when errorMsg is empty.
        for (Map<String, Object> valueResponse : valueResponseList) {
            SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(valueResponse);
            String serialNumber = sceneResult.getSerialNumber();
            if (!"200".equals(sceneResult.getResponseCode())) {
                String errorMsg = sceneResult.getErrorMsg();
                if (HRStringUtils.isEmpty(errorMsg)) {
                    errorMsg = sceneResult.getResponseDesc();
                }
                throw new KDBizException(errorMsg);
            }
            // Basedata results are flattened into "property_param" keys, e.g. result key org with
            // paramMap org -> {number} gives number_org. Properties not in the set, or keys
            // missing from paramMap, are dropped. When several policy results exist, the last one
            // wins for that serial number.
            for (PolicyResult policyResult : sceneResult.getPolicyResults()) {
                Map<String, Object> defaultResults = policyResult.getDefaultResults();
                Map<String, Object> convertValueMap = Maps.newHashMapWithExpectedSize(defaultResults.size());
                for (Map.Entry<String, Object> entry : defaultResults.entrySet()) {
                    String paramKey = entry.getKey();
                    if (entry.getValue() instanceof DynamicObject) {
                        Set<String> proSet = paramMap.get(paramKey);
                        DynamicObject dyn = (DynamicObject)entry.getValue();
                        for(IDataEntityProperty property : dyn.getDataEntityType().getProperties()){
                            if(proSet != null && proSet.contains(property.getName())) {
                                convertValueMap.put(property.getName() + "_" + paramKey, dyn.get(property));
                            }
                        }
                    } else {
                        convertValueMap.put(paramKey, entry.getValue());
                    }
                }
                strategyResultMap.put(serialNumber, convertValueMap);
            }
        }
        // Bills with no matching result are logged but left unchanged, and they are still returned
        // and saved.
        for (Map.Entry<DynamicObject, Map<String, Object>> entry : verBillMap.entrySet()) {
            String verId = entry.getKey().getString("id");
            Map<String, Object> ruleResult = strategyResultMap.get(verId);
            if (ruleResult != null) {
                //基础资料字段需同步设置对应的_id字段
                DynamicObject verBill = entry.getKey();
                DataEntityPropertyCollection properties = verBill.getDataEntityType().getProperties();
                for (Map.Entry<String, Object> ruleEntry : ruleResult.entrySet()) {
                    // Keys that are not bill property names, such as the flattened ones, give no
                    // basedata handling here.
                    IDataEntityProperty iDataEntityProperty = properties.get(ruleEntry.getKey());
                    Object value = ruleEntry.getValue();
                    // For basedata fields the companion _id field is set as well: the id of a
                    // DynamicObject value, otherwise 0L when the reference id is a LongProp and
                    // null for other id types.
                    if(iDataEntityProperty instanceof BasedataProp) {
                        if (value instanceof DynamicObject) {
                            verBill.set(ruleEntry.getKey() + "_id",
                                ((DynamicObject)value).get("id"));
                        } else {
                            if (((BasedataProp) iDataEntityProperty).getRefIdProp() instanceof LongProp) {
                                verBill.set(ruleEntry.getKey() + "_id", 0L);
                            } else {
                                verBill.set(ruleEntry.getKey() + "_id", null);
                            }
                        }
                    }
                }
                // The whole result map, including any flattened keys, is then applied to the bill.
                HRCoordServiceHelper.setVerifBill(entry.getKey(), ruleResult, true);
            } else {
                LOGGER.info("getOperateData_callRuleEngine_ruleResultIsEmpty:{}", verId);
            }
        }
        // Returns every loaded bill in hash-map order, not in selection order.
        return verBillMap.keySet().toArray(new DynamicObject[0]);
    }

    /**
     * 获取参数字段和基础资料结构字段映射
     * 字段编码、基础资料字段名称的映射
     * @param ruleResultInfo 结果集
     */
    private static Map<String, Set<String>> getParamMap(RuleResultInfo ruleResultInfo) {
        // Maps each dotted result param to the last property segment, dropping a trailing ".id":
        // "org.number" gives org -> {number}, "org.parent.id" gives org -> {parent}, and "org.id"
        // gives org -> {org}. Params without a dot are skipped.
        Map<String, Set<String>> paramMap = Maps.newHashMapWithExpectedSize(ruleResultInfo.getResultList().size());
        for (ResultInfo resultInfo : ruleResultInfo.getResultList()) {
            String param = resultInfo.getParam();
            int index = param.indexOf(".");
            if (index != -1) {
                String outParamNum = param.substring(0, index);
                Set<String> propSet = paramMap.computeIfAbsent(outParamNum, k -> Sets.newHashSetWithExpectedSize(4));
                if (param.endsWith(".id")) {
                    param = param.substring(0, param.length() - 3);
                }
                String propKey = param.substring(param.lastIndexOf(".") + 1);
                propSet.add(propKey);
            }
        }
        return paramMap;
    }

}
