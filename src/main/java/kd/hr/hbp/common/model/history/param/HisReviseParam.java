/*
 * Adds a map of custom values to the base parameters; it starts as an empty HashMap, so the getter
 * returns null only after setCusParams(null).
 */
package kd.hr.hbp.common.model.history.param;

import java.util.HashMap;
import java.util.Map;

/**
 * 更正参数
 */
public class HisReviseParam extends HisBaseParam {

    /** 自定义参数，如附件面板日志信息attachmentPanelLogInfo */
    private Map<String, Object> cusParams = new HashMap<>();

    public Map<String, Object> getCusParams() {
        return cusParams;
    }

    public void setCusParams(Map<String, Object> cusParams) {
        this.cusParams = cusParams;
    }
}
