/*
 * Collects what a history model service call reports back: failed data objects, a failure message
 * per data id, business object id mapped to new effective version id, and attachment copy
 * requests.
 */
package kd.hr.hbp.common.model.history.param;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.history.HisModelAttachInfo;

/**
 * 历史模型服务返回数据：失败的数据与原因、版本变化及附件信息
 */
public class HisBaseReturnData {

    /**
     * These collections are final and start empty, so callers add to what the getters return; only
     * versionChangeInfo can be replaced, and a setter call with null would make its getter return
     * null.
     */
    private final List<DynamicObject> failDataList = new ArrayList<>();
    /** 失败原因，按数据id */
    private final Map<Long, String> failMsg = new LinkedHashMap<>();
    /** 版本变化：业务对象id -> 新生效版本id */
    private Map<Long, Long> versionChangeInfo = new LinkedHashMap<>();
    private final List<HisModelAttachInfo> attachInfoList = new ArrayList<>();

    public List<DynamicObject> getFailDataList() {
        return failDataList;
    }

    public Map<Long, String> getFailMsg() {
        return failMsg;
    }

    public Map<Long, Long> getVersionChangeInfo() {
        return versionChangeInfo;
    }

    public void setVersionChangeInfo(Map<Long, Long> versionChangeInfo) {
        this.versionChangeInfo = versionChangeInfo;
    }

    public List<HisModelAttachInfo> getAttachInfoList() {
        return attachInfoList;
    }
}
