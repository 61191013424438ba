package kd.hr.hbp.opplugin.web.mirror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class MirrorFieldWriteBackOpTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    private static void config(String operationKey, boolean enable, boolean writeback, String srcPhoneField) {
        DynamicObject config = BusinessDataServiceHelper.newDynamicObject("hbp_mirrorfieldconfig");
        config.set("entitynumber", "t_j7_employee");
        config.set("operationkey", operationKey);
        config.set("itemkey", "mircontact");
        config.set("sourceentity", "t_j7_contact");
        config.set("leftjoinfield", "person");
        config.set("mirpkfield", "mirpk");
        config.set("enable", enable);
        config.set("writeback", writeback);
        String[][] fieldMap = {{"mirname", "name"}, {"mirphone", srcPhoneField}};
        for (String[] mirKey2SrcKey : fieldMap) {
            DynamicObject field = config.getDynamicObjectCollection("fieldentry").addNew();
            field.set("mirfield", mirKey2SrcKey[0]);
            field.set("srcfield", mirKey2SrcKey[1]);
        }
        DataStore.save(config);
    }

    private static DynamicObject row(String person, long mirpk, String name) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("t_j7_employee");
        row.set("person", person);
        row.set("mirpk", mirpk);
        row.set("mirname", name);
        row.set("mirphone", name + "-phone");
        return row;
    }

    private static OperationResult save(DynamicObject... rows) {
        return OperationServiceHelper.executeOperate("save", "t_j7_employee", rows, OperateOption.create());
    }

    private static List<String> contacts() {
        return DataStore.query("t_j7_contact").stream()
            .map(contact -> contact.getString("person") + ":" + contact.getString("name") + ":" + contact.getString("phone"))
            .sorted().collect(Collectors.toList());
    }

    private static List<String> messages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream()
            .map(info -> ((ValidationErrorInfo) info).getDataEntityIndex() + ":" + info.getMessage())
            .collect(Collectors.toList());
    }

    @Test
    void savingRowsWritesMirrorFieldsBackToTheirSourceRecords() {
        config("save", true, true, "phone");
        DynamicObject contact = BusinessDataServiceHelper.newDynamicObject("t_j7_contact");
        contact.set("person", "p1");
        contact.set("name", "old");
        DataStore.save(contact);
        DynamicObject newPerson = row("p2", 0L, "Li");

        OperationResult result = save(row("p1", contact.getLong("id"), "Wang"), newPerson, row(null, 0L, "Zhao"));

        assertTrue(result.isSuccess(), result.toString());
        assertEquals(List.of("p1:Wang:Wang-phone", "p2:Li:Li-phone"), contacts());
        long newContactId = DataStore.load("t_j7_employee", newPerson.getPkValue()).getLong("mirpk");
        assertEquals("Li", DataStore.load("t_j7_contact", newContactId).getString("name"));
        assertEquals(3, DataStore.query("t_j7_employee").size());
    }

    @Test
    void rowsSharingALeftJoinValueOrRefusedByTheSourceSaveAreNotWrittenBack() {
        config("save", true, true, "phone");

        OperationResult result = save(row("p1", 0L, "Wang"), row("p1", 0L, "Li"), row("p2", 0L, ""), row("p3", 0L, "Zhao"));

        assertFalse(result.isSuccess());
        assertEquals(List.of("0:左关联字段[person]有重复值，请检查。", "1:左关联字段[person]有重复值，请检查。", "2:请填写“联系人”。"),
            messages(result));
        assertEquals(List.of("p3:Zhao:Zhao-phone"), contacts());
        assertEquals(1, DataStore.query("t_j7_employee").size());
    }

    @Test
    void withoutAnEnabledWritebackConfigForTheOperationNothingIsWrittenBack() {
        save(row("p0", 0L, "Wang"));
        config("save", false, true, "phone");
        config("save", true, false, "phone");
        config("submit", true, true, "phone");
        config("save", true, true, "nosuchfield");

        OperationResult result = save(row("p1", 0L, "Li"));

        assertTrue(result.isSuccess(), result.toString());
        assertEquals(List.of(), contacts());
        assertEquals(2, DataStore.query("t_j7_employee").size());
    }
}
