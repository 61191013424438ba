/*
 * The README's example. It does the platform's part only: stores three business units through their
 * save operation, runs the list disable operation (HRBaseDataCommonListDisableOp with its validator)
 * on them, and prints the operation result and the stored records.
 */
package kd.hr.hbp.opplugin.example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public final class Example {

    private static final String ENTITY = "hbp_example_unit";

    private Example() {
    }

    public static void main(String[] args) {
        RequestContext.get().setCurrUserId(10001L);
        DynamicObject[] units = {
            unit("BU01", "华东业务单元", "1", "C"),
            unit("BU02", "华南业务单元", "0", "C"),
            unit("BU03", "华北业务单元", "1", "A")
        };
        OperationResult saved = OperationServiceHelper.executeOperate("save", ENTITY, units, OperateOption.create());
        System.out.println("save:    " + saved);

        OperationResult disabled = OperationServiceHelper.executeOperate("disable", ENTITY, units, OperateOption.create());
        System.out.println("disable: " + disabled);
        for (DynamicObject stored : BusinessDataServiceHelper.load(ENTITY, "number,name,enable,status", null)) {
            System.out.println("stored:  " + stored);
        }
    }

    private static DynamicObject unit(String number, String name, String enable, String status) {
        DynamicObject unit = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        unit.set("number", number);
        unit.set("name", name);
        unit.set("enable", enable);
        unit.set("status", status);
        return unit;
    }
}
