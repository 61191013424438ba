/*
 * Stand-in for another application's employee-change coordination service of the scene SCENE and
 * app COORD_APP, registered for AbstractHrDataCoordService.matchService in META-INF/services. It
 * changes the verification bills in the store from their data and answers with the success and fail
 * lists. The bill type comes from the hrcs_coordbizobject record.
 */
package kd.hr.hrcs.coordination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.coordination.impl.AbstractEmployeeCoordService;
import kd.hr.hbp.common.constants.coordination.EmpChgDealResultEnum;

public class EmpChgCoordServiceStub extends AbstractEmployeeCoordService {

    public static final String SCENE = "empchgcoord";
    public static final String COORD_APP = "empchange";

    private static final String COMPLETE = EmpChgDealResultEnum.COMPLETE_PROCESS.getStatus();
    private static final List<String> UNDONE = Arrays.asList(EmpChgDealResultEnum.TOBE_COORD.getStatus(),
            EmpChgDealResultEnum.TOBE_PROCESS.getStatus(), EmpChgDealResultEnum.FAIL_PROCESS.getStatus());

    @Override
    public String getScene() {
        return SCENE;
    }

    @Override
    public String getCoordApp() {
        return COORD_APP;
    }

    @Override
    public Map<String, Object> markVerifBillDone(DynamicObject[] verifBills) {
        return change(verifBills, UNDONE::contains, COMPLETE, "仅待处理、待确认、处理异常的核定单可标记已处理。");
    }

    @Override
    public Map<String, Object> markVerifBillDoneWithoutPre(DynamicObject[] verifBills) {
        return change(verifBills, dealResult -> true, COMPLETE, null);
    }

    @Override
    public Map<String, Object> unMarkVerifBillDone(DynamicObject[] verifBills) {
        return change(verifBills, COMPLETE::equals, EmpChgDealResultEnum.TOBE_PROCESS.getStatus(), null);
    }

    @Override
    public Map<String, Object> markVerifBillFail(DynamicObject[] verifBills) {
        return change(verifBills, dealResult -> !COMPLETE.equals(dealResult),
                EmpChgDealResultEnum.FAIL_PROCESS.getStatus(), "已处理的核定单不能标记处理异常。");
    }

    /** A bill whose employee has another bill in process fails with its failmsg; the others are processed. */
    @Override
    public Map<String, Object> effectVerifBills(String objectType, List<Long> verifBillIds) {
        String entity = billType(new QFilter("objectype.number", "=", objectType).and("scene.number", "=", SCENE));
        List<DynamicObject> success = new ArrayList<>();
        List<DynamicObject> fail = new ArrayList<>();
        for (DynamicObject bill : DataStore.query(entity, new QFilter("id", "in", verifBillIds))) {
            QFilter busy = new QFilter("employeev_id", "=", bill.getLong("employeev_id")).and("id", "!=", bill.getPkValue())
                    .and("dealresult", "=", EmpChgDealResultEnum.IN_PROCESS.getStatus());
            if (DataStore.query(entity, busy).isEmpty()) {
                bill.set("dealresult", COMPLETE);
                success.add(bill);
            } else {
                bill.set("dealresult", EmpChgDealResultEnum.FAIL_PROCESS.getStatus());
                bill.set("failmsg", "该员工存在处理中的异动，不能生效。");
                fail.add(bill);
            }
            DataStore.save(bill);
        }
        return result(success, fail, null);
    }

    /** Pulls the bills again: all back to be processed without failmsg, unless one has no employee. */
    @Override
    public Map<String, Object> retryPullAndGenerate(String billFormId, String coordBizObject, List<Long> retryIds,
                                                    List<Long> executingIds) {
        billType(new QFilter("number", "=", coordBizObject).and("verifbilltype", "=", billFormId));
        List<DynamicObject> bills = DataStore.query(billFormId, new QFilter("id", "in", retryIds));
        if (bills.stream().anyMatch(bill -> bill.getLong("employeev_id") == 0L)) {
            return result(new ArrayList<>(), bills, "核定单没有员工，无法重新拉取。");
        }
        for (DynamicObject bill : bills) {
            bill.set("dealresult", EmpChgDealResultEnum.TOBE_PROCESS.getStatus());
            bill.set("failmsg", "");
            DataStore.save(bill);
        }
        return result(bills, new ArrayList<>(), null);
    }

    /** The bills with their plain field values as the rule engine's input. */
    @Override
    public Map<DynamicObject, Map<String, Object>> getVerBillMap(String coordBizObject, List<Long> ids) {
        Map<DynamicObject, Map<String, Object>> verBillMap = new HashMap<>();
        String entity = billType(new QFilter("number", "=", coordBizObject));
        for (DynamicObject bill : DataStore.query(entity, new QFilter("id", "in", ids))) {
            Map<String, Object> inputParams = new HashMap<>();
            for (IDataEntityProperty property : bill.getDataEntityType().getProperties()) {
                if (!(property instanceof EntryProp) && !(bill.get(property) instanceof DynamicObject)) {
                    inputParams.put(property.getName(), bill.get(property));
                }
            }
            verBillMap.put(bill, inputParams);
        }
        return verBillMap;
    }

    private static String billType(QFilter filter) {
        List<DynamicObject> coordBizObjects = DataStore.query("hrcs_coordbizobject", filter);
        if (coordBizObjects.isEmpty()) {
            throw new IllegalStateException("No coordination business object of scene " + SCENE);
        }
        return coordBizObjects.get(0).getString("verifbilltype");
    }

    private static Map<String, Object> change(DynamicObject[] verifBills, Predicate<String> from, String to,
                                              String failMessage) {
        List<DynamicObject> success = new ArrayList<>();
        List<DynamicObject> fail = new ArrayList<>();
        for (DynamicObject bill : verifBills) {
            if (from.test(bill.getString("dealresult"))) {
                bill.set("dealresult", to);
                DataStore.save(bill);
                success.add(bill);
            } else {
                fail.add(bill);
            }
        }
        return result(success, fail, fail.isEmpty() ? null : failMessage);
    }

    private static Map<String, Object> result(List<DynamicObject> success, List<DynamicObject> fail, String message) {
        Map<String, Object> result = new HashMap<>();
        result.put("successVerifBills", success);
        result.put("failVerifBills", fail);
        result.put("message", message);
        result.put("success", fail.isEmpty());
        return result;
    }
}
