/*
 * Converts the raw map returned by a rule engine scene call into a SceneResult, copying four
 * header values and wrapping each entry of policyResults in a PolicyResult.
 */
package kd.hr.hbp.common.model.ruleengine;

import java.util.List;
import java.util.Map;

/**
 * 规则引擎返回结果转换工具
 */
public final class RuleEngineResponseUtils {

    private RuleEngineResponseUtils() {
    }

    /**
     * 场景调用的返回转为场景结果，默认结果集原样保留（基础资料为数据对象）
     */
    @SuppressWarnings("unchecked")
    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        SceneResult sceneResult = new SceneResult();
        sceneResult.setSerialNumber((String) response.get("serialNumber"));
        // String.valueOf accepts a code of any type; a missing code becomes the text "null", not a
        // null reference.
        sceneResult.setResponseCode(String.valueOf(response.get("responseCode")));
        sceneResult.setResponseDesc((String) response.get("responseDesc"));
        sceneResult.setErrorMsg((String) response.get("errorMsg"));
        List<Map<String, Object>> policyResults = (List<Map<String, Object>>) response.get("policyResults");
        // A response without policyResults yields a result with an empty policy list, because
        // SceneResult creates the list itself.
        if (policyResults != null) {
            for (Map<String, Object> policyResultMap : policyResults) {
                PolicyResult policyResult = new PolicyResult();
                policyResult.setDefaultResults((Map<String, Object>) policyResultMap.get("defaultResults"));
                sceneResult.getPolicyResults().add(policyResult);
            }
        }
        return sceneResult;
    }
}
