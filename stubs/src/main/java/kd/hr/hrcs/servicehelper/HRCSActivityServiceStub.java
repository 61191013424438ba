/*
 * Stand-in for the hrcs application's activity service (IHRCSActivityService), written from this
 * project's calls. It handles hrcs_activityins records in the store: consent, terminate and reject
 * finish a pending task (state, the user who dealt with it, the reason, the reject target), and
 * transfer hands it to another handler. An unknown or finished task is refused with a failed
 * result: the batch calls give one error info with its error code per refused task and change
 * nothing, the single-task calls give the reason as the result's message.
 */
package kd.hr.hrcs.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.DataStore;

public class HRCSActivityServiceStub {

    private static final String ENTITY = "hrcs_activityins";
    private static final String PENDING = "pending";

    public OperationResult batchConsentTask(List<Long> activityIds, Long userId, String reason) {
        return batchFinish(activityIds, userId, reason, "consented");
    }

    public OperationResult batchTerminateTask(List<Long> activityIds, Long userId, String reason) {
        return batchFinish(activityIds, userId, reason, "terminated");
    }

    public OperationResult rejectToNode(Long activityId, long userId, String reason, String rejectTo,
                                        Boolean rejectBackToNode) {
        DynamicObject task = DataStore.load(ENTITY, activityId);
        OperationResult result = check(activityId, task);
        if (result.isSuccess()) {
            finish(task, userId, reason, "rejected");
            task.set("rejectto", rejectTo);
            task.set("rejectbacktonode", rejectBackToNode);
            DataStore.save(task);
        }
        return result;
    }

    public OperationResult transferTask(Long activityId, long handler, String description) {
        DynamicObject task = DataStore.load(ENTITY, activityId);
        OperationResult result = check(activityId, task);
        if (result.isSuccess()) {
            task.set("handler", handler);
            task.set("reason", description);
            DataStore.save(task);
        }
        return result;
    }

    private static OperationResult batchFinish(List<Long> activityIds, Long userId, String reason, String state) {
        OperationResult result = new OperationResult();
        List<DynamicObject> tasks = new ArrayList<>();
        for (Long activityId : activityIds) {
            DynamicObject task = DataStore.load(ENTITY, activityId);
            OperateErrorInfo refusal = refusal(activityId, task);
            if (refusal == null) {
                tasks.add(task);
            } else {
                result.addErrorInfo(refusal);
            }
        }
        if (result.isSuccess()) {
            for (DynamicObject task : tasks) {
                finish(task, userId, reason, state);
                DataStore.save(task);
            }
        }
        return result;
    }

    private static OperationResult check(Long activityId, DynamicObject task) {
        OperationResult result = new OperationResult();
        OperateErrorInfo refusal = refusal(activityId, task);
        if (refusal != null) {
            result.addErrorInfo(refusal);
            result.setMessage(refusal.getMessage());
        }
        return result;
    }

    /** Why the task cannot be handled, or null when it is pending. */
    private static OperateErrorInfo refusal(Long activityId, DynamicObject task) {
        if (task != null && PENDING.equals(task.getString("state"))) {
            return null;
        }
        OperateErrorInfo refusal = new OperateErrorInfo(String.format(task == null ? "活动任务%s不存在。"
                : "活动任务%s已结束，不能再处理。", activityId), ErrorLevel.Error, activityId);
        refusal.setErrorCode(task == null ? "hrcs.activityins.notexist" : "hrcs.activityins.finished");
        return refusal;
    }

    private static void finish(DynamicObject task, Long userId, String reason, String state) {
        task.set("state", state);
        task.set("dealuser", userId);
        task.set("reason", reason);
    }
}
