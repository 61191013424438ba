/*
 * Runs the t_basedata operations through OperationServiceHelper against an in-memory DataStore
 * that each test clears first. Helpers build rows, run an operation by key, gather messages and
 * reload a stored row by primary key; the tests cover the save record limit, list disable, data
 * grade uniqueness, formula setting and business unit disable.
 */
package kd.hr.hbp.opplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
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

class BaseDataOpTest {

    private static final String ENTITY = "t_basedata";

    @BeforeEach
    void clearStore() {
        // Clearing first keeps records of one test from turning into stored duplicates or loaded
        // rows in another.
        DataStore.clear();
    }

    private static DynamicObject row(String uniqueCode, String name, String enable, String status) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        row.set("uniquecode", uniqueCode);
        row.set("name", name);
        row.set("enable", enable);
        row.set("status", status);
        return row;
    }

    /**
     * Generated rows are enabled and audited with distinct codes U0, U1 and so on, so only their
     * number can make an operation refuse them.
     */
    private static DynamicObject[] rows(int count) {
        DynamicObject[] rows = new DynamicObject[count];
        for (int i = 0; i < count; i++) {
            rows[i] = row("U" + i, "N" + i, "1", "C");
        }
        return rows;
    }

    private static OperationResult run(String operation, DynamicObject... rows) {
        return OperationServiceHelper.executeOperate(operation, ENTITY, rows, OperateOption.create());
    }

    private static List<String> messages(OperationResult result) {
        // Joins error and validation infos into their messages in result order, so tests compare
        // exact lists.
        return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
    }

    private static DynamicObject stored(DynamicObject row) {
        return BusinessDataServiceHelper.loadSingle(row.getPkValue(), ENTITY);
    }

    @Test
    void saveIsRefusedOverTheRecordLimitAndOtherKeysAreNotCounted() {
        // 5001 rows is one over the limit of 5000 in the expected message, and the refused save
        // must store nothing.
        OperationResult refused = run("save", rows(5001));
        assertFalse(refused.isSuccess());
        assertEquals("数据量超过限制阈值5000，当前记录数：5001。", refused.getMessage());
        assertTrue(DataStore.query(ENTITY).isEmpty());

        // The same 5001 rows pass under the count key, so the limit is tied to save and not to
        // every operation.
        assertTrue(run("count", rows(5001)).isSuccess());
        OperationResult saved = run("save", rows(3));
        assertTrue(saved.isSuccess());
        assertEquals(3, DataStore.query(ENTITY).size());

        // After changing a stored row in memory, check succeeds yet the stored name stays as
        // before, so check does not persist the row.
        DynamicObject before = DataStore.query(ENTITY).get(0);
        before.set("name", "changed");
        assertTrue(run("check", before).isSuccess());
        assertEquals(stored(before).getString("uniquecode"), before.getString("uniquecode"));
        assertFalse("changed".equals(stored(before).getString("name")));
    }

    @Test
    void listDisableRefusesDisabledOrUnauditedRows() {
        DynamicObject good = row("A", "a", "1", "C");
        DynamicObject disabled = row("B", "b", "0", "C");
        DynamicObject unaudited = row("C", "c", "1", "A");
        DataStore.save(good, disabled, unaudited);

        OperationResult result = run("disable", good, disabled, unaudited);
        // good passes and ends disabled; the disabled row gets only the repeat message and the
        // unaudited row only the audit message.
        assertEquals(List.of("数据已禁用，不能重复禁用。", "数据未审核，不能禁用。"), messages(result));
        assertEquals("0", stored(good).getString("enable"));
        assertEquals("1", stored(unaudited).getString("enable"));
    }

    @Test
    void dataGradeRefusesBlankAndRepeatedUniqueCodes() {
        // OLD is stored beforehand so that a later row with the same code clashes with the
        // database, not within the batch.
        DataStore.save(row("OLD", "old", "1", "C"));
        DynamicObject good = row("NEW", "new", "1", "C");
        OperationResult result = run("gradesave", good, row(" ", "blank", "1", "C"), row("X", "", "1", "C"),
                row("TWICE", "one", "1", "C"), row("TWICE", "two", "1", "C"), row("OLD", "again", "1", "C"));

        // Blank code and blank name give one message each, both TWICE rows fail on the batch
        // count, the OLD row fails on the stored record, and only good is saved, leaving OLD and
        // NEW.
        assertEquals(List.of("唯一编码和名称不能为空。", "唯一编码和名称不能为空。", "唯一编码“TWICE”已存在。",
                "唯一编码“TWICE”已存在。", "唯一编码“OLD”已存在。"), messages(result));
        assertEquals(List.of(good.getPkValue()), result.getSuccessPkIds());
        assertEquals(2, DataStore.query(ENTITY).size());
        // a stored record may be saved again under its own unique code
        assertTrue(run("gradesave", stored(good)).isSuccess());
    }

    @Test
    void formulaSettingFillsTheResultItemFromItsId() {
        DynamicObject item = BusinessDataServiceHelper.newDynamicObject("t_resultitem");
        item.set("number", "ITEM01");
        DataStore.save(item);
        DynamicObject row = row("F", "f", "1", "A");
        // The result item is given only as a string id; the test expects the stored row to reach
        // its number through resultitem.number.
        row.set("resultitemid", String.valueOf(item.getPkValue()));

        assertTrue(run("formulasave", row).isSuccess());
        assertEquals("ITEM01", stored(row).getString("resultitem.number"));

        DynamicObject bad = row("G", "g", "1", "A");
        // A non-numeric id must fail the operation with a message naming the value and store
        // nothing.
        bad.set("resultitemid", "abc");
        OperationResult result = run("formulasave", bad);
        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().contains("abc"));
        assertNull(stored(bad));
    }

    @Test
    void businessUnitDisableRefusesRowsThatAreNotEnabled() {
        DynamicObject enabled = row("E", "e", "1", "C");
        DynamicObject disabled = row("D", "d", "0", "C");
        DataStore.save(enabled, disabled);

        // budisable has its own message for rows not enabled; the enabled row still succeeds and
        // ends disabled.
        OperationResult result = run("budisable", enabled, disabled);
        assertEquals(List.of("数据未启用，不能禁用。"), messages(result));
        assertEquals(List.of(enabled.getPkValue()), result.getSuccessPkIds());
        assertEquals("0", stored(enabled).getString("enable"));
    }
}
