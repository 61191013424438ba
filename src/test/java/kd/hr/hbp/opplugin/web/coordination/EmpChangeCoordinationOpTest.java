/*
 * Exercises the operations of the "t_verifbill" bill type through OperationServiceHelper against
 * an in-memory DataStore. Before each test the store is wiped. It is then seeded with two rows.
 * One is a rule scene whose output parameter "employeev" points at "t_coord_employee". The other
 * is a coordination business object "CBO1" that ties the bill type to that scene, an object type
 * and the coordination app. Each test saves bills with a deal result and an optional employee and
 * runs one operation key. It then checks the messages, the success ids and the deal result reread
 * from the store.
 */
package kd.hr.hbp.opplugin.web.coordination;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.brm.servicehelper.BRMPolicyServiceStub;
import kd.hr.hbp.business.coordination.model.VerifBillDealWayEnum;
import kd.hr.hbp.common.constants.coordination.EmpChangeGroupEnum;
import kd.hr.hbp.common.constants.coordination.EmpChgDealResultEnum;
import kd.hr.hrcs.coordination.EmpChgCoordServiceStub;

class EmpChangeCoordinationOpTest {

    /**
     * This entity number is both passed to every operation and stored as the coordination object's
     * verifbilltype, which is how the bill type reaches its coordination object.
     */
    private static final String BILL = "t_verifbill";
    private static final String TOBE_COORD = EmpChgDealResultEnum.TOBE_COORD.getStatus();
    private static final String TOBE_PROCESS = EmpChgDealResultEnum.TOBE_PROCESS.getStatus();
    private static final String IN_PROCESS = EmpChgDealResultEnum.IN_PROCESS.getStatus();
    private static final String COMPLETE = EmpChgDealResultEnum.COMPLETE_PROCESS.getStatus();
    private static final String FAIL = EmpChgDealResultEnum.FAIL_PROCESS.getStatus();

    /**
     * Kept so a test can swap its scene or delete it; setUp rebuilds both for the next test.
     */
    private DynamicObject coordBizObject;
    private DynamicObject scene;

    @BeforeEach
    void setUp() {
        // Clearing keeps earlier rows out of queries; the policy list in BRMPolicyServiceStub is
        // not reset here, so tests compare its size before and after.
        DataStore.clear();
        scene = save("brm_scene", "number", EmpChgCoordServiceStub.SCENE);
        // The output row is added after the first save, and the scene is saved again so the stored
        // scene carries it.
        DynamicObject output = scene.getDynamicObjectCollection("outputparams").addNew();
        output.set("param", "employeev");
        output.set("baseentity", "t_coord_employee");
        DataStore.save(scene);
        // The scene number is the one the service stub serves; any other scene number leads to the
        // "not found in app" error tested below.
        coordBizObject = save("hrcs_coordbizobject", "number", "CBO1", "verifbilltype", BILL,
                "objectype", save("bos_objecttype", "number", "empchg"), "scene", scene,
                "coordapp", save("bos_devportal_bizapp", "number", EmpChgCoordServiceStub.COORD_APP));
    }

    /**
     * Takes alternating keys and values: save("bos_objecttype", "number", "empchg") sets one
     * field. An odd count throws ArrayIndexOutOfBoundsException at values[i + 1], and a non-String
     * key throws ClassCastException. The saved row is returned so it can be nested as a reference
     * value.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        DataStore.save(row);
        return row;
    }

    /**
     * A null employee number leaves employeev empty with no employee row, the case that makes
     * regeneration fail.
     */
    private static DynamicObject bill(String dealResult, String empNumber) {
        return save(BILL, "dealresult", dealResult, "employeev",
                empNumber == null ? null : save("t_coord_employee", "empnumber", empNumber));
    }

    /**
     * A null option is replaced by a fresh one.
     */
    private static OperationResult run(String key, OperateOption option, DynamicObject... bills) {
        return OperationServiceHelper.executeOperate(key, BILL, bills, option == null ? OperateOption.create() : option);
    }

    /**
     * Rereads the stored bill, so assertions see what the operation persisted.
     */
    private static String dealResult(DynamicObject bill) {
        return DataStore.load(BILL, bill.getPkValue()).getString("dealresult");
    }

    private static List<String> messages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
    }

    @Test
    void markProcessedRefusesProcessedBillAndMarksTheOthers() {
        DynamicObject toProcess = bill(TOBE_PROCESS, "E001");
        DynamicObject toConfirm = bill(TOBE_COORD, "E002");
        DynamicObject processed = bill(COMPLETE, "E003");
        // Only the completed bill is refused, and the success ids keep the input order of the two
        // accepted bills.
        OperationResult result = run("markprocessed", null, toProcess, toConfirm, processed);
        assertEquals(List.of("仅支持对“待处理、待确认、处理异常”的数据标记已处理。"), messages(result));
        assertEquals(List.of(toProcess.getPkValue(), toConfirm.getPkValue()), result.getSuccessPkIds());
        assertEquals(COMPLETE, dealResult(toProcess));
        assertEquals(COMPLETE, dealResult(toConfirm));
    }

    @Test
    void workflowAndUnmarkKeysChangeTheDealResult() {
        DynamicObject processed = bill(COMPLETE, "E001");
        DynamicObject toProcess = bill(TOBE_PROCESS, "E002");
        DynamicObject other = bill(TOBE_PROCESS, "E003");
        // cancelmark returns the completed bill to to-be-processed and fails on the bill that was
        // never marked.
        OperationResult result = run("cancelmark", null, processed, toProcess);
        assertEquals(List.of("取消标记失败。"), messages(result));
        assertEquals(List.of(processed.getPkValue()), result.getSuccessPkIds());
        assertEquals(TOBE_PROCESS, dealResult(processed));
        // The workflow keys set the outcome directly: FAIL for markfailwithworkflow and COMPLETE
        // for markprocessedwithworkflow.
        assertTrue(run("markfailwithworkflow", null, toProcess).isSuccess());
        assertEquals(FAIL, dealResult(toProcess));
        assertTrue(run("markprocessedwithworkflow", null, other).isSuccess());
        assertEquals(COMPLETE, dealResult(other));
    }

    @Test
    void confirmEffectReportsFailedBillsAndWarnsOnSuccessWithFailMessage() {
        DynamicObject first = bill(TOBE_PROCESS, "E001");
        DynamicObject second = bill(TOBE_COORD, "E002");
        DynamicObject third = bill(FAIL, "E003");
        // third alone holds a failure message; it is the bill expected to succeed, and the run is
        // expected to carry a warnMsg entry.
        third.set("failmsg", "上次生效失败");
        DataStore.save(third);
        // These extra in-process bills share the employees of first and second, so those two are
        // blocked by another change in progress.
        save(BILL, "dealresult", IN_PROCESS, "employeev", first.get("employeev"));
        save(BILL, "dealresult", IN_PROCESS, "employeev", second.get("employeev"));
        OperationResult result = run("confirmeffect", null, first, second, third);
        // In this batch each message is prefixed with the employee number and a colon; the
        // single-bill workflow run at the end gets no prefix.
        assertEquals(List.of("E001:该员工存在处理中的异动，不能生效。", "E002:该员工存在处理中的异动，不能生效。"), messages(result));
        assertEquals(List.of(third.getPkValue()), result.getSuccessPkIds());
        assertEquals(COMPLETE, dealResult(third));
        // A blocked bill is stored as FAIL with the manual-deal way.
        assertEquals(FAIL, dealResult(first));
        assertEquals(VerifBillDealWayEnum.MANUAL_DEAL.getValue(), DataStore.load(BILL, first.getPkValue()).getString("dealway"));
        assertNotNull(result.getCustomData().get("warnMsg"));

        DynamicObject single = bill(TOBE_PROCESS, "E004");
        save(BILL, "dealresult", IN_PROCESS, "employeev", single.get("employeev"));
        assertEquals(List.of("该员工存在处理中的异动，不能生效。"), messages(run("confirmeffectwithworkflow", null, single)));
    }

    @Test
    void confirmEffectValidatorRefusesEachBillOnItsOwnStatusAndGroup() {
        DynamicObject passing = bill(TOBE_PROCESS, "E001");
        DynamicObject grouped = bill(TOBE_PROCESS, "E002");
        // Set only on the in-memory object, not saved again.
        grouped.set("group", EmpChangeGroupEnum.MSG_CHANGE.getGroup());
        DynamicObject processed = bill(COMPLETE, "E003");
        DynamicObject later = bill(TOBE_COORD, "E004");
        OperateOption option = OperateOption.create();
        option.setVariableValue("onlyvalidate", "true");
        List<IOperateInfo> infos = run("confirmeffect", option, passing, grouped, processed, later).getAllErrorOrValidateInfo();
        // passing and the to-be-confirmed bill raise nothing. grouped is refused for its group
        // alone and processed for its status alone.
        assertEquals(List.of(grouped.getPkValue(), processed.getPkValue()),
                infos.stream().map(IOperateInfo::getPkValue).collect(Collectors.toList()));
        assertTrue(infos.get(0).getMessage().contains("分类“信息变更、变动撤回、变动补录”") && !infos.get(0).getMessage().contains("处理中"));
        assertTrue(!infos.get(1).getMessage().contains("分类“信息变更") && infos.get(1).getMessage().contains("处理中"));

        // With effect_skip_validate "1" the group check is dropped, while the status check still
        // refuses the completed bill.
        option.setVariableValue("effect_skip_validate", "1");
        infos = run("confirmeffect", option, passing, grouped, processed, later).getAllErrorOrValidateInfo();
        assertEquals(List.of(processed.getPkValue()), infos.stream().map(IOperateInfo::getPkValue).collect(Collectors.toList()));
        assertTrue(infos.get(0).getMessage().contains("处理中") && !infos.get(0).getMessage().contains("分类"));
    }

    @Test
    void retryGenerateRegeneratesFailedBillsOrFailsEveryRow() {
        DynamicObject failed = bill(FAIL, "E001");
        failed.set("failmsg", "拉取失败");
        DataStore.save(failed);
        DynamicObject inProcess = bill(IN_PROCESS, "E002");
        // The in-process bill is left unchanged and does not make the run fail; the failed bill
        // goes back to to-be-processed with its message cleared to an empty string.
        OperationResult result = run("doretrygenerate", null, failed, inProcess);
        assertTrue(result.isSuccess());
        assertEquals(TOBE_PROCESS, dealResult(failed));
        assertEquals("", DataStore.load(BILL, failed.getPkValue()).getString("failmsg"));
        assertEquals(IN_PROCESS, dealResult(inProcess));

        DynamicObject noEmployee = bill(FAIL, null);
        // One bill with no employee fails the whole run. Both rows, including the in-process one,
        // get the same message, and no id succeeds.
        result = run("doretrygenerate", null, noEmployee, inProcess);
        assertEquals(List.of("重新生成失败，请查看异常原因。", "重新生成失败，请查看异常原因。"), messages(result));
        assertTrue(result.getSuccessPkIds().isEmpty());
    }

    @Test
    void billTypeWithoutServedCoordinationObjectIsRefused() {
        DynamicObject bill = bill(TOBE_PROCESS, "E001");
        // A scene the app does not serve makes the operation fail with a message naming the scene
        // and the app.
        coordBizObject.set("scene", save("brm_scene", "number", "other"));
        DataStore.save(coordBizObject);
        OperationResult result = run("markprocessed", null, bill);
        assertFalse(result.isSuccess());
        assertEquals("协同场景other未在应用empchange中找到协同服务。", result.getMessage());

        // With no coordination object for the bill type the operation fails on configuration, and
        // the bill keeps its deal result.
        DataStore.delete("hrcs_coordbizobject", coordBizObject.getPkValue());
        assertEquals("当前核定单未配置对应的协作业务对象。", run("markprocessed", null, bill).getMessage());
        assertEquals(TOBE_PROCESS, dealResult(bill));
    }

    /**
     * Packs the batch-assignment inputs into option variables. sceneId goes through
     * String.valueOf, and selectIds is the list's toString, for example "[1, 2, 3]" for keys 1, 2
     * and 3. Map.of rejects null values, so results must not be null.
     */
    private OperateOption batchOption(Object sceneId, String results, DynamicObject... bills) {
        OperateOption option = OperateOption.create();
        Map.of("ENTITY_NUM", BILL, "APP", "empchange", "sceneId", String.valueOf(sceneId), "defaultresultjson", results,
                "COORD_APP", EmpChgCoordServiceStub.COORD_APP, "SCENE", EmpChgCoordServiceStub.SCENE,
                "COORD_BIZ_OBJECT", "CBO1", "selectIds", Arrays.stream(bills).map(DynamicObject::getPkValue)
                        .collect(Collectors.toList()).toString()).forEach(option::setVariableValue);
        return option;
    }

    @Test
    void batchSaveAssignsDefaultResultsToSelectedBills() {
        DynamicObject root = save("bos_org", "number", "ROOT");
        save("bos_org", "number", "SUB", "parent", root);
        DynamicObject employee = save("t_coord_employee", "empnumber", "E009");
        // The selection mixes statuses and bills with and without an employee, and all three are
        // expected to receive the values.
        DynamicObject[] bills = {bill(TOBE_PROCESS, "E001"), bill(TOBE_PROCESS, null), bill(FAIL, null)};
        // Each resultList entry names a field path and a value. For employeev.empnumber the value
        // is the employee's primary key, which lands in employeev_id.
        String results = "{\"resultList\":[{\"param\":\"failmsg\",\"value\":\"批量\"},"
                + "{\"param\":\"employeev.empnumber\",\"value\":" + employee.getPkValue() + "}]}";
        // Recorded so the final check shows the run leaves the policy count unchanged.
        int policies = BRMPolicyServiceStub.POLICIES.size();
        OperationResult result = run("batchsave", batchOption(scene.getPkValue(), results, bills));
        assertTrue(result.isSuccess());
        assertEquals(3, result.getBillCount());
        assertEquals(Arrays.stream(bills).map(DynamicObject::getPkValue).collect(Collectors.toList()), result.getSuccessPkIds());
        for (DynamicObject bill : bills) {
            DynamicObject stored = DataStore.load(BILL, bill.getPkValue());
            assertEquals("批量", stored.getString("failmsg"));
            assertEquals(employee.getPkValue(), stored.get("employeev_id"));
            assertEquals("E009", stored.getString("employeev.empnumber"));
        }
        assertEquals(policies, BRMPolicyServiceStub.POLICIES.size());
    }

    @Test
    void batchSaveFailsOnRefusedPolicyOrRuleEngineError() {
        save("bos_org", "number", "ROOT");
        DynamicObject bill = bill(TOBE_PROCESS, "E001");
        String results = "{\"resultList\":[{\"param\":\"failmsg\",\"value\":\"批量\"}]}";
        DynamicObject otherScene = save("brm_scene", "number", "other");
        int policies = BRMPolicyServiceStub.POLICIES.size();
        // -1 matches no scene, and otherScene is not the served scene; both end in the same
        // generic failure with the bill's failure message still empty.
        for (Object sceneId : new Object[]{-1L, otherScene.getPkValue()}) {
            OperationResult result = run("batchsave", batchOption(sceneId, results, bill));
            assertFalse(result.isSuccess());
            assertEquals("批量赋值失败，请联系管理员。", result.getMessage());
            assertEquals("", DataStore.load(BILL, bill.getPkValue()).getString("failmsg"));
            assertEquals(policies, BRMPolicyServiceStub.POLICIES.size());
        }
    }
}
