/*
 * Tests the history-model operation handlers on two entities registered in hbp_hismodelconfig:
 * "t_his_line" as NO_INTERRUPTION_NO_OVERLAP and "t_his_nonline" as NON_TIME_SEQUENCE. Rows carry
 * boid, name, status and the start date bsed. A boid of 0 makes a new business object, and an
 * existing boid makes a version bill for it. After each operation the tests reread the object row
 * and its non-current version rows to check datastatus, enable and the end date bsled.
 * HisModelTestOp routes each operation key to the handler.
 */
package kd.hr.hbp.opplugin.web.history.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class HisModelOPHandlerTest {

    private static final String LINE = "t_his_line";
    private static final String NON_LINE = "t_his_nonline";
    /**
     * End date given to open-ended line versions; non-line rows keep a null end date.
     */
    private static final Date MAX = Date.valueOf("2999-12-31");

    @BeforeEach
    void setUp() {
        // The missing-configuration test clears the store again to remove both configurations.
        DataStore.clear();
        DynamicObject line = BusinessDataServiceHelper.newDynamicObject("hbp_hismodelconfig");
        line.set("entitynumber", LINE);
        line.set("modeltype", "NO_INTERRUPTION_NO_OVERLAP");
        DynamicObject nonLine = BusinessDataServiceHelper.newDynamicObject("hbp_hismodelconfig");
        nonLine.set("entitynumber", NON_LINE);
        nonLine.set("modeltype", "NON_TIME_SEQUENCE");
        DataStore.save(line, nonLine);
    }

    private static OperationResult run(String operation, OperateOption option, DynamicObject... rows) {
        // The entity comes from the first row, so at least one row is needed and all must share
        // one entity; the option is passed on as given.
        return OperationServiceHelper.executeOperate(operation, rows[0].getDataEntityType().getName(), rows, option);
    }

    private static DynamicObject row(String entity, long boId, String name, String status, String bsed) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set("boid", boId);
        row.set("name", name);
        row.set("status", status);
        // A null date stays null to reach the missing-start-date refusals; otherwise the text must
        // be yyyy-mm-dd.
        row.set("bsed", bsed == null ? null : Date.valueOf(bsed));
        return row;
    }

    /** 保存一个新业务对象 */
    private static DynamicObject bo(String entity, String status) {
        DynamicObject bo = row(entity, 0L, "v1", status, "2024-01-01");
        assertTrue(run("save", OperateOption.create(), bo).isSuccess());
        return bo;
    }

    /**
     * The object row itself is current, so filtering on iscurrentversion false returns only its
     * versions.
     */
    private static List<DynamicObject> versions(DynamicObject bo) {
        return DataStore.query(bo.getDataEntityType().getName(), new QFilter("boid", "=", bo.getPkValue()),
                new QFilter("iscurrentversion", "=", false));
    }

    private static DynamicObject stored(DynamicObject row) {
        return DataStore.load(row.getDataEntityType().getName(), row.getPkValue());
    }

    @Test
    void saveKeepsNewBoAsItsOwnVersionAndGivesAnAuditedOneItsFirstVersion() {
        // A draft ("A") save makes the row its own current version: boid equals its key, the end
        // is MAX, and there is no version row.
        DynamicObject line = stored(bo(LINE, "A"));
        assertTrue(line.getBoolean("iscurrentversion"));
        assertEquals(line.getPkValue(), line.get("boid"));
        assertEquals(MAX, line.getDate("bsled"));
        assertTrue(versions(line).isEmpty());
        assertNull(stored(bo(NON_LINE, "A")).getDate("bsled"));

        OperateOption option = OperateOption.create();
        // Saved directly as audited ("C"), a new object gets one effective version (datastatus
        // "1") ending at MAX. hisModelAttachmentInfo then names that version's key.
        DynamicObject audited = row(LINE, 0L, "v1", "C", "2024-01-01");
        assertTrue(run("save", option, audited).isSuccess());
        DynamicObject version = versions(audited).get(0);
        assertEquals("1", version.getString("datastatus"));
        assertEquals(MAX, version.getDate("bsled"));
        assertTrue(option.getVariableValue("hisModelAttachmentInfo").contains(version.getPkValue().toString()));
    }

    @Test
    void versionBillIsTempUntilConfirmedThenTheBoEqualsItAndTheEarlierVersionEnds() {
        DynamicObject bo = bo(LINE, "C");
        DynamicObject first = versions(bo).get(0);
        // Using the object's key as boid makes a version bill, stored as temporary (datastatus
        // "0") without touching the object.
        DynamicObject bill = row(LINE, (Long) bo.getPkValue(), "v2", "C", "2024-06-01");
        assertTrue(run("save", OperateOption.create(), bill).isSuccess());
        assertEquals("0", stored(bill).getString("datastatus"));
        assertEquals("v1", stored(bo).getString("name"));

        // Confirming makes the bill effective and expires the first version (datastatus "2"). It
        // ends that version the day before the new start, so 2024-06-01 minus one day gives
        // 2024-05-31. The object then takes the bill's name and start date.
        assertTrue(run("confirmchange", OperateOption.create(), stored(bill)).isSuccess());
        assertEquals("1", stored(bill).getString("datastatus"));
        assertEquals("2", stored(first).getString("datastatus"));
        assertEquals(Date.valueOf("2024-05-31"), stored(first).getDate("bsled"));
        assertEquals("v2", stored(bo).getString("name"));
        assertEquals(Date.valueOf("2024-06-01"), stored(bo).getDate("bsed"));

        // 无中断无重叠：新版本须晚于当前生效版本
        OperateOption immediate = OperateOption.create();
        immediate.setVariableValue("effectImmediate", "true");
        // 2024-03-01 precedes the current start of 2024-06-01, so the save is refused with a
        // message quoting that date.
        OperationResult early = run("save", immediate, row(LINE, (Long) bo.getPkValue(), "v3", "C", "2024-03-01"));
        assertFalse(early.isSuccess());
        assertTrue(early.getMessage().contains("2024-06-01"), early.getMessage());
        assertEquals("v2", stored(bo).getString("name"));

        // 非时序：生成生效版本时原版本失效，日期不变
        DynamicObject nonLine = bo(NON_LINE, "C");
        OperateOption effect = OperateOption.create();
        effect.setVariableValue("createEffectVersion", "true");
        DynamicObject nonLineBill = row(NON_LINE, (Long) nonLine.getPkValue(), "v2", "C", "2023-01-01");
        // Even a start before the object's own 2024-01-01 is accepted under this model.
        assertTrue(run("save", effect, nonLineBill).isSuccess());
        assertEquals("v2", stored(nonLine).getString("name"));
        DynamicObject expired = versions(nonLine).stream().filter(v -> "2".equals(v.getString("datastatus"))).findFirst().get();
        assertNull(expired.getDate("bsled"));
    }

    @Test
    void auditGivesTheBoItsFirstVersionButSkipsEnableTen() {
        DynamicObject bo = bo(LINE, "A");
        DynamicObject waiting = row(LINE, 0L, "w", "A", "2024-01-01");
        // enable "10" marks a row that audit passes over without creating a version.
        waiting.set("enable", "10");
        assertTrue(run("save", OperateOption.create(), waiting).isSuccess());
        assertTrue(run("audit", OperateOption.create(), stored(bo), stored(waiting)).isSuccess());
        assertEquals("C", versions(bo).get(0).getString("status"));
        assertEquals("1", stored(bo).getString("datastatus"));
        assertTrue(versions(waiting).isEmpty());

        DynamicObject noDate = row(LINE, 0L, "n", "A", null);
        assertTrue(run("save", OperateOption.create(), noDate).isSuccess());
        // Auditing a row with no start date fails.
        assertFalse(run("audit", OperateOption.create(), stored(noDate)).isSuccess());
    }

    @Test
    void disableAndEnableChangeOnlyAuditedBosTheLineHandlerWithTheDisableDate() {
        DynamicObject bo = bo(LINE, "C");
        DynamicObject draft = bo(LINE, "A");
        OperateOption option = OperateOption.create();
        option.setVariableValue("disableDate", "2024-12-31");
        // Only the audited object changes. Its version gets enable "0", and both the version and
        // the object end on disableDate, while the draft keeps MAX.
        assertTrue(run("disable", option, stored(bo), stored(draft)).isSuccess());
        assertEquals("0", versions(bo).get(0).getString("enable"));
        assertEquals(Date.valueOf("2024-12-31"), versions(bo).get(0).getDate("bsled"));
        assertEquals(Date.valueOf("2024-12-31"), stored(bo).getDate("bsled"));
        assertEquals(MAX, stored(draft).getDate("bsled"));
        assertTrue(run("enable", OperateOption.create(), stored(bo)).isSuccess());
        assertEquals("1", versions(bo).get(0).getString("enable"));

        // A disable date before the object's start of 2024-01-01 is refused.
        option.setVariableValue("disableDate", "2023-12-31");
        assertFalse(run("disable", option, stored(bo)).isSuccess());

        DynamicObject nonLine = bo(NON_LINE, "C");
        // Non-line disabling sets enable "0" but leaves the end date null.
        assertTrue(run("disable", option, stored(nonLine)).isSuccess());
        assertEquals("0", versions(nonLine).get(0).getString("enable"));
        assertNull(versions(nonLine).get(0).getDate("bsled"));
    }

    @Test
    void deleteRemovesTheBoWithItsVersionsButNotTheEffectiveVersionAlone() {
        DynamicObject bo = bo(LINE, "C");
        // The effective version alone cannot be deleted, while deleting the object removes it
        // together with its versions.
        assertFalse(run("delete", OperateOption.create(), versions(bo).get(0)).isSuccess());
        assertTrue(run("delete", OperateOption.create(), stored(bo)).isSuccess());
        assertTrue(DataStore.query(LINE).isEmpty());
    }

    @Test
    void reviseCorrectsTheBoAndItsEffectiveVersionInPlace() {
        DynamicObject bo = bo(LINE, "C");
        DynamicObject changed = stored(bo);
        // Saving a changed audited object revises it in place: there is still one version, now
        // carrying the new name, and the attachmentPanelLogInfo text is passed on in
        // hisModelAttachmentInfo.
        changed.set("name", "fixed");
        OperateOption option = OperateOption.create();
        option.setVariableValue("attachmentPanelLogInfo", "log-1");
        assertTrue(run("save", option, changed).isSuccess());
        assertEquals(1, versions(bo).size());
        assertEquals("fixed", versions(bo).get(0).getString("name"));
        assertTrue(option.getVariableValue("hisModelAttachmentInfo").contains("log-1"));

        DynamicObject version = versions(bo).get(0);
        version.set("name", "again");
        // HisModelTestOp sends this key to its default branch; the edit on the version carries
        // back to the object.
        assertTrue(run("revise", OperateOption.create(), version).isSuccess());
        assertEquals("again", stored(bo).getString("name"));
    }

    @Test
    void mixedSaveRefusesTheNewBoWithoutDateAndRevisesTheEffectiveOne() {
        DynamicObject bo = bo(LINE, "C");
        DynamicObject changed = stored(bo);
        changed.set("name", "fixed");
        // The operation fails on the new row without a start date, yet the revision of the
        // existing object still reaches its version.
        OperationResult result = run("save", OperateOption.create(), changed, row(LINE, 0L, "n", "C", null));
        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().contains("请填写生效日期。"), result.getMessage());
        assertEquals("fixed", versions(bo).get(0).getString("name"));
    }

    @Test
    void entityWithoutConfigurationIsRefused() {
        DataStore.clear();
        // With no configuration the save fails with a message naming the entity, and nothing is
        // stored.
        OperationResult result = run("save", OperateOption.create(), row(LINE, 0L, "v1", "A", "2024-01-01"));
        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().contains(LINE), result.getMessage());
        assertTrue(DataStore.query(LINE).isEmpty());
    }
}
