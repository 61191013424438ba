/*
 * Checks that a save-type operation on t_mirror_employee copies mapped mirror fields onto
 * t_mirror_contact records, as an hbp_mirrorfieldconfig row sets out, using the in-memory
 * DataStore. Each test saves a config through config() and builds rows with row(). It then runs
 * the operation through OperationServiceHelper and compares the contacts as sorted
 * person:name:phone strings and the errors as index:message strings. The cases cover updating and
 * creating contacts, duplicate or refused rows, and configs that must not trigger write-back.
 */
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
        // Every test asserts exact row counts and contact lists, so the store is emptied first.
        DataStore.clear();
    }

    /**
     * Rows match contacts on person and keep the contact id in mirpk; fieldentry maps mirname to
     * name and mirphone to srcPhoneField, and the enable and writeback flags are stored as given.
     */
    private static void config(String operationKey, boolean enable, boolean writeback, String srcPhoneField) {
        DynamicObject config = BusinessDataServiceHelper.newDynamicObject("hbp_mirrorfieldconfig");
        config.set("entitynumber", "t_mirror_employee");
        config.set("operationkey", operationKey);
        config.set("itemkey", "mircontact");
        config.set("sourceentity", "t_mirror_contact");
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

    /**
     * A mirpk of 0 leaves the row unlinked; mirphone follows the name, so "Wang" gives
     * "Wang-phone", which contacts() then shows in the phone column.
     */
    private static DynamicObject row(Long person, long mirpk, String name) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("t_mirror_employee");
        row.set("person", person);
        row.set("mirpk", mirpk);
        row.set("mirname", name);
        row.set("mirphone", name + "-phone");
        return row;
    }

    /**
     * The name "old" lets a later "Wang" prove that this record was overwritten rather than a
     * second one added.
     */
    private static DynamicObject storedContact(Long person) {
        DynamicObject contact = BusinessDataServiceHelper.newDynamicObject("t_mirror_contact");
        contact.set("person", person);
        contact.set("name", "old");
        DataStore.save(contact);
        return contact;
    }

    private static OperationResult save(DynamicObject... rows) {
        return OperationServiceHelper.executeOperate("save", "t_mirror_employee", rows, OperateOption.create());
    }

    /**
     * Sorting makes the comparison independent of storage order; person 1 named Wang reads
     * "1:Wang:Wang-phone".
     */
    private static List<String> contacts() {
        return DataStore.query("t_mirror_contact").stream()
            .map(contact -> contact.getLong("person_id") + ":" + contact.getString("name") + ":" + contact.getString("phone"))
            .sorted().collect(Collectors.toList());
    }

    /**
     * The index is the row's position in the array passed to the operation, so "0:" refers to its
     * first row.
     */
    private static List<String> messages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream()
            .map(info -> ((ValidationErrorInfo) info).getDataEntityIndex() + ":" + info.getMessage())
            .collect(Collectors.toList());
    }

    @Test
    void savingRowsWritesMirrorFieldsBackToTheirSourceRecords() {
        config("save", true, true, "phone");
        DynamicObject contact = storedContact(1L);
        DynamicObject newPerson = row(2L, 0L, "Li");

        // The three rows are an existing contact to update, a person with no contact yet, and a
        // row with no person; all three are stored, but only the first two reach contacts.
        OperationResult result = save(row(1L, contact.getLong("id"), "Wang"), newPerson, row(null, 0L, "Zhao"));

        assertTrue(result.isSuccess(), result.toString());
        assertEquals(List.of("1:Wang:Wang-phone", "2:Li:Li-phone"), contacts());
        // The created contact's id is found through the saved row's mirpk.
        long newContactId = DataStore.load("t_mirror_employee", newPerson.getPkValue()).getLong("mirpk");
        assertEquals("Li", DataStore.load("t_mirror_contact", newContactId).getString("name"));
        assertEquals(3, DataStore.query("t_mirror_employee").size());
    }

    @Test
    void rowsSharingALeftJoinValueOrRefusedByTheSourceSaveAreNotWrittenBack() {
        config("save", true, true, "phone");

        // Rows 0 and 1 share person 1 and row 2 has an empty name, so only row 3 is written back,
        // and only it is stored in t_mirror_employee.
        OperationResult result = save(row(1L, 0L, "Wang"), row(1L, 0L, "Li"), row(2L, 0L, ""), row(3L, 0L, "Zhao"));

        assertFalse(result.isSuccess());
        assertEquals(List.of("0:左关联字段[person]有重复值，请检查。", "1:左关联字段[person]有重复值，请检查。", "2:请填写“联系人”。"),
            messages(result));
        assertEquals(List.of("3:Zhao:Zhao-phone"), contacts());
        assertEquals(1, DataStore.query("t_mirror_employee").size());
    }

    @Test
    void aNewRowWritesOntoTheSourceRecordItsLeftJoinValueAlreadyHas() {
        config("save", true, true, "phone");
        DynamicObject contact = storedContact(1L);
        // mirpk is 0 even though person 1 already has a contact; the save is expected to link to
        // that contact instead of adding one.
        DynamicObject newRow = row(1L, 0L, "Wang");

        assertTrue(save(newRow).isSuccess());

        assertEquals(List.of("1:Wang:Wang-phone"), contacts());
        assertEquals(contact.getPkValue(), DataStore.load("t_mirror_employee", newRow.getPkValue()).get("mirpk"));
    }

    @Test
    void aRowRefusedByTheEntitysOwnValidatorIsNotWrittenBack() {
        config("savegraded", true, true, "phone");
        DynamicObject graded = row(2L, 0L, "Li");
        graded.set("uniquecode", "G2");
        graded.set("name", "Li");

        // Row 0 lacks uniquecode and name, so the savegraded validator refuses it, while the
        // graded row passes and is written back.
        OperationResult result = OperationServiceHelper.executeOperate("savegraded", "t_mirror_employee",
            new DynamicObject[]{row(1L, 0L, "Wang"), graded}, OperateOption.create());

        assertEquals(List.of("0:唯一编码和名称不能为空。"), messages(result));
        assertEquals(List.of("2:Li:Li-phone"), contacts());
        assertEquals(1, DataStore.query("t_mirror_employee").size());
    }

    @Test
    void withoutAnEnabledWritebackConfigForTheOperationNothingIsWrittenBack() {
        // This row is saved before any config exists, so it only adds to the employee count.
        save(row(9L, 0L, "Wang"));
        // Each config misses one condition: it is disabled, has write-back off, names another
        // operation, or maps to a source field other than phone. The later save still succeeds
        // without writing anything.
        config("save", false, true, "phone");
        config("save", true, false, "phone");
        config("submit", true, true, "phone");
        config("save", true, true, "nosuchfield");

        OperationResult result = save(row(1L, 0L, "Li"));

        assertTrue(result.isSuccess(), result.toString());
        assertEquals(List.of(), contacts());
        assertEquals(2, DataStore.query("t_mirror_employee").size());
    }
}
