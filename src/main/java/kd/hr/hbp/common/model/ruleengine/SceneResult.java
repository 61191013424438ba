/*
 * Holds one rule engine scene call: serial number, response code, description, error message and
 * the policy results in response order.
 */
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则引擎中一次场景调用的结果
 */
public class SceneResult {

    private String serialNumber;

    private String responseCode;

    private String responseDesc;

    private String errorMsg;

    /**
     * The list starts empty and has no setter, so RuleEngineResponseUtils adds policies through
     * the getter and the list is never null.
     */
    private List<PolicyResult> policyResults = new ArrayList<>();

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }
}
