/* Stand-in for the brm application's policy service: policies of known scenes kept in memory. */
package kd.hr.brm.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.id.ID;
import kd.bos.orm.DataStore;

public class BRMPolicyServiceStub {

    public static final Map<Long, Map<String, Object>> POLICIES = new ConcurrentHashMap<>();

    /** Keeps the policy when its scene (a brm_scene id) is known; answers resultCode, policyId or errorMsg. */
    public Map<String, Object> addPolicy(Map<String, Object> policy) {
        Map<String, Object> response = new HashMap<>();
        if (DataStore.load("brm_scene", policy.get("scene")) == null) {
            response.put("resultCode", 404);
            response.put("errorMsg", "场景不存在：" + policy.get("scene"));
            return response;
        }
        long policyId = ID.genLongId();
        POLICIES.put(policyId, new HashMap<>(policy));
        response.put("resultCode", 200);
        response.put("policyId", policyId);
        return response;
    }

    /** Removes the policies; answers how many there were. */
    public Integer deletePolicy(List<Long> policyIds) {
        int count = 0;
        for (Long policyId : policyIds) {
            count += POLICIES.remove(policyId) == null ? 0 : 1;
        }
        return count;
    }
}
