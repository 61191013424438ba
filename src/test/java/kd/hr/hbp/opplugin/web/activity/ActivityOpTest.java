/*
 * Drives the activity task operations consent, terminate, reject and transfer on t_activitytask
 * rows linked to hrcs_activityins instances in the in-memory DataStore. Each test starts from an
 * empty store and current user 42, then checks instance states, the handler fields written to
 * instance and task, parameters read from OperateOption variables, and messages of refused rows.
 */
package kd.hr.hbp.opplugin.web.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class ActivityOpTest {

    private static final String TASK = "t_activitytask";
    private static final String INS = "hrcs_activityins";

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // User 42 is later expected as dealuser on both instance and task, so it must be set
        // before any operation runs.
        RequestContext.get().setCurrUserId(42L);
    }

    /** A stored task row; its instance is pending, or missing when state is null. */
    private static DynamicObject task(String state, String billStatus) {
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject(TASK);
        // A null state leaves activityins unset, giving the row the missing-instance check
        // refuses.
        if (state != null) {
            DynamicObject ins = BusinessDataServiceHelper.newDynamicObject(INS);
            ins.set("state", state);
            // The instance is saved before the task so the reference points at a stored instance
            // that ins can load back.
            DataStore.save(ins);
            task.set("activityins", ins);
        }
        task.set("billstatus", billStatus);
        DataStore.save(task);
        return task;
    }

    private static OperationResult run(String op, OperateOption option, DynamicObject... rows) {
        return OperationServiceHelper.executeOperate(op, TASK, rows, option);
    }

    private static DynamicObject ins(DynamicObject task) {
        // Reloads the instance from the store by the referenced id, so assertions see what the
        // operation wrote rather than the in-memory object.
        return DataStore.load(INS, task.getLong("activityins.id"));
    }

    private static List<String> messages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
    }

    @Test
    void consentFinishesInstancesAndStampsRows() {
        DynamicObject a = task("pending", "A");
        DynamicObject b = task("pending", "A");
        // Both rows succeed together: instances become consented with dealuser 42, and each task
        // gets dealuser, a deal time and billstatus C.
        assertTrue(run("consent", OperateOption.create(), a, b).isSuccess());
        for (DynamicObject row : new DynamicObject[] {a, b}) {
            assertEquals("consented", ins(row).getString("state"));
            assertEquals(42L, ins(row).getLong("dealuser"));
            DynamicObject stored = DataStore.load(TASK, row.getPkValue());
            assertEquals(42L, stored.getLong("dealuser"));
            assertNotNull(stored.get("dealtime"));
            assertEquals("C", stored.getString("billstatus"));
        }
    }

    @Test
    void terminatePassesReason() {
        DynamicObject a = task("pending", "A");
        OperateOption option = OperateOption.create();
        option.setVariableValue("reason", "重复发起");
        assertTrue(run("terminate", option, a).isSuccess());
        assertEquals("terminated", ins(a).getString("state"));
        assertEquals("重复发起", ins(a).getString("reason"));
        assertEquals(42L, DataStore.load(TASK, a.getPkValue()).getLong("dealuser"));
    }

    @Test
    void rejectOnlyRowsWithParams() {
        DynamicObject a = task("pending", "A");
        DynamicObject b = task("pending", "A");
        OperateOption option = OperateOption.create();
        // rejectParams is a JSON object keyed by task primary key; only a has an entry, so a is
        // rejected to node1 while b fails with the missing-parameter message and stays pending.
        option.setVariableValue("rejectParams", "{\"" + a.getPkValue()
                + "\": {\"rejectto\": \"node1\", \"reason\": \"资料不全\", \"rejectbacktonode\": true}}");
        OperationResult result = run("reject", option, a, b);
        assertEquals("rejected", ins(a).getString("state"));
        assertEquals("node1", ins(a).getString("rejectto"));
        assertEquals("资料不全", ins(a).getString("reason"));
        assertTrue(ins(a).getBoolean("rejectbacktonode"));
        assertEquals("pending", ins(b).getString("state"));
        // The single error carries b's primary key, so failures are reported per row.
        assertEquals(b.getPkValue(), result.getAllErrorInfo().get(0).getPkValue());
        assertEquals(List.of("rejectto(驳回节点)或者reason(驳回原因)OP参数为空，无法调用。"), messages(result));
    }

    @Test
    void transferMovesHandlerAndRefusesIncompleteParams() {
        DynamicObject a = task("pending", "A");
        DynamicObject b = task("pending", "A");
        OperateOption option = OperateOption.create();
        // a has handlers 7 and a description; b has handlers as a string and no description, so
        // only a moves to handler 7, staying pending, and b's handler stays 0.
        option.setVariableValue("transferParams", "{\"" + a.getPkValue() + "\": {\"handlers\": 7, \"description\": \"请代办\"},"
                + "\"" + b.getPkValue() + "\": {\"handlers\": \"8\"}}");
        OperationResult result = run("transfer", option, a, b);
        assertEquals(7L, ins(a).getLong("handler"));
        assertEquals("pending", ins(a).getString("state"));
        assertEquals(0L, ins(b).getLong("handler"));
        assertEquals(List.of("handlers(处理人)或者description(转交说明)OP参数为空，无法调用。"), messages(result));
    }

    @Test
    void validatorsRefuseHandledRowsAndRowsWithoutInstance() {
        DynamicObject handled = task("pending", "C");
        DynamicObject empty = task(null, "A");
        // The handled row fails on billstatus C and the empty row on its missing instance, one
        // message each, and the handled row's instance stays pending.
        OperationResult result = run("consent", OperateOption.create(), handled, empty);
        assertFalse(result.isSuccess());
        assertEquals(List.of("该任务已处理，不能重复操作。", "活动任务实例为空，无法操作。"), messages(result));
        assertEquals("pending", ins(handled).getString("state"));
    }

    @Test
    void refusedCallsFailWithServiceMessage() {
        // An instance already consented makes terminate fail with the service's message key,
        // leaving instance state and task billstatus unchanged.
        DynamicObject done = task("consented", "A");
        OperationResult batch = run("terminate", OperateOption.create(), done);
        assertFalse(batch.isSuccess());
        assertEquals("hrcs.activityins.finished", batch.getMessage());
        assertEquals("consented", ins(done).getString("state"));
        assertEquals("A", DataStore.load(TASK, done.getPkValue()).getString("billstatus"));

        DynamicObject unknown = task("pending", "A");
        // Deleting the instance while the task still holds its id must yield a failure whose
        // message names that id.
        DataStore.delete(INS, unknown.getLong("activityins_id"));
        OperateOption option = OperateOption.create();
        option.setVariableValue("transferParams", "{\"" + unknown.getPkValue() + "\": {\"handlers\": 7, \"description\": \"请代办\"}}");
        OperationResult single = run("transfer", option, unknown);
        assertFalse(single.isSuccess());
        assertEquals("活动任务" + unknown.getLong("activityins_id") + "不存在。", single.getMessage());
    }
}
