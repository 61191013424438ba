/*
 * Holds the default result map of one policy; RuleEngineResponseUtils fills it from the
 * defaultResults entry of each policy in a scene response.
 */
package kd.hr.hbp.common.model.ruleengine;

import java.util.Map;

/**
 * 规则引擎中一个策略的执行结果
 */
public class PolicyResult {

    private Map<String, Object> defaultResults;

    public Map<String, Object> getDefaultResults() {
        return defaultResults;
    }

    public void setDefaultResults(Map<String, Object> defaultResults) {
        this.defaultResults = defaultResults;
    }
}
