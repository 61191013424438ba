/*
 * Stand-in for the brm application's rule service: each request gets the default results of the
 * policies it names, the scene's base-data outputs (brm_scene outputparams) as their loaded records.
 */
package kd.hr.brm.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BRMRuleServiceStub {

    public List<Map<String, Object>> batchCallRuleEngineDif(List<Map<String, Object>> requests) {
        List<Map<String, Object>> responses = new ArrayList<>();
        for (Map<String, Object> request : requests) {
            Map<String, Object> response = new HashMap<>();
            response.put("serialNumber", request.get("serialNumber"));
            responses.add(response);
            List<DynamicObject> scenes = DataStore.query("brm_scene", new QFilter("number", "=", request.get("sceneNumber")));
            List<Map<String, Object>> policyResults = new ArrayList<>();
            // Here no rule of a policy is evaluated and no input of the request is read, so each
            // policy gives only its default results. The platform's engine runs the policy's
            // rules.
            for (Object policyId : (List<?>) request.get("executePolicyIds")) {
                Map<String, Object> policy = BRMPolicyServiceStub.POLICIES.get(policyId);
                if (scenes.isEmpty() || policy == null || scenes.get(0).getLong("id") != (Long) policy.get("scene")) {
                    response.put("responseCode", "404");
                    response.put("errorMsg", "场景" + request.get("sceneNumber") + "中没有策略" + policyId + "。");
                    break;
                }
                Map<String, Object> policyResult = new HashMap<>();
                policyResult.put("defaultResults", defaultResults(scenes.get(0), (String) policy.get("results")));
                policyResults.add(policyResult);
            }
            response.putIfAbsent("responseCode", "200");
            response.put("policyResults", policyResults);
        }
        return responses;
    }

    /** Results by output parameter (the param before its first dot); a base-data output's value is a record id. */
    private static Map<String, Object> defaultResults(DynamicObject scene, String results) {
        Map<String, Object> defaultResults = new HashMap<>();
        for (ResultInfo result : SerializationUtils.fromJsonString(results, RuleResultInfo.class).getResultList()) {
            String param = result.getParam().split("\\.")[0];
            Object value = result.getValue();
            for (DynamicObject output : scene.getDynamicObjectCollection("outputparams")) {
                if (param.equals(output.getString("param"))) {
                    value = DataStore.load(output.getString("baseentity"), value);
                }
            }
            defaultResults.put(param, value);
        }
        return defaultResults;
    }
}
