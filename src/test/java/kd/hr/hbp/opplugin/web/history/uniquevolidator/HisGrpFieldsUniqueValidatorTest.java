/*
 * Tests the group-field uniqueness validator on "t_his_unique", where each operation key is
 * configured with its own field group and comparison options. Most tests run with onlyvalidate and
 * count the returned messages. A row is refused when its combined value matches another row in the
 * same call, or a stored current version of a different business object.
 */
package kd.hr.hbp.opplugin.web.history.uniquevolidator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.GroupFieldsUniqueValidateResult;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class HisGrpFieldsUniqueValidatorTest {

  private static final String ENTITY = "t_his_unique";

  @BeforeEach
  void clearStore() {
    DataStore.clear();
  }

  @Test
  void saveRefusesRowsSharingGroupValuesAndStoresTheRest() {
    // Rows 1 and 2 clash, so both are refused, and row 3 is the only one stored. The error exposes
    // the field keys in their configured order.
    OperationResult result = OperationServiceHelper.executeOperate("save", ENTITY, new DynamicObject[] {
        row(1, "A001", "张三"), row(2, "A001", "张三"), row(3, "A002", "张三")}, OperateOption.create());

    assertFalse(result.isSuccess());
    String message = "编码+名称的组合值“A001+张三”已存在，不能重复。";
    assertEquals(List.of(message, message), messages(result));
    List<DynamicObject> stored = DataStore.query(ENTITY);
    assertEquals(1, stored.size());
    assertEquals("A002", stored.get(0).getString("number"));
    assertEquals(List.of("number", "name"), ((GroupFieldsUniqueValidateResult) result.getValidateResult()
        .getValidateErrors().get(0)).getFieldKeys());
  }

  @Test
  void storedCurrentVersionsOfOtherBusinessObjectsCountUnlessIgnoreDB() {
    DynamicObject old = row(3, "A003", "王五");
    old.set("iscurrentversion", false);
    DataStore.save(row(1, "A001", "张三"), old);

    // Only a different object with the same values clashes with the stored current row. The same
    // boid gives no message, and neither does a match with the non-current stored row.
    // saveignoredb skips stored rows entirely.
    assertEquals(1, validate("save", row(2, "A001", "张三")).size());
    assertEquals(0, validate("save", row(1, "A001", "张三")).size());
    assertEquals(0, validate("save", row(4, "A003", "王五")).size());
    assertEquals(0, validate("saveignoredb", row(2, "A001", "张三")).size());
  }

  @Test
  void blankTypedAndTrimmedValuesFollowTheComparisonRules() {
    // Under save an empty and a blank number match, and "A001 " matches "A001", so values are
    // compared after trimming. saveblank skips blank values.
    assertEquals(2, validate("save", row(1, "", "张三"), row(2, " ", "张三")).size());
    assertEquals(0, validate("saveblank", row(1, "", "张三"), row(2, " ", "张三")).size());
    assertEquals(2, validate("save", row(1, "A001 ", "张三"), row(2, "A001", "张三")).size());

    DynamicObject intRow = row(1, "A", "甲");
    intRow.set("qty", 5);
    intRow.set("amount", new BigDecimal("1.0"));
    DynamicObject longRow = row(2, "B", "乙");
    // a value read back as Long, as a store may hand an integer column
    longRow.setRawValue("qty", 5L);
    longRow.set("amount", new BigDecimal("1.00"));
    DynamicObject otherRow = row(3, "C", "丙");
    otherRow.set("qty", 5);
    otherRow.set("amount", new BigDecimal("1.01"));
    // Integer 5 matches Long 5, and 1.0 matches 1.00, though BigDecimal.equals would tell them
    // apart by scale. 1.01 differs, giving two messages.
    assertEquals(2, validate("savenum", intRow, longRow, otherRow).size());
  }

  @Test
  void multilingualNamesCompareOnEveryLocaleOnlyWithCheckMultilang() {
    DynamicObject zhang = row(1, "A001", null);
    zhang.set("name", names("张三", "Zhang"));
    DynamicObject li = row(2, "A001", null);
    li.set("name", names("李四", "Zhang"));

    // Plain save finds no clash between the two names. With savelang the shared English "Zhang" is
    // enough, and changing it to "Li" removes the clash.
    assertEquals(0, validate("save", zhang, li).size());
    assertEquals(2, validate("savelang", zhang, li).size());
    li.set("name", names("李四", "Li"));
    assertEquals(0, validate("savelang", zhang, li).size());
  }

  @Test
  void entryFieldsAndBadFieldKeys() {
    DynamicObject twice = row(1, "A", "甲");
    entry(twice, "E1");
    entry(twice, "E1");
    DynamicObject first = row(2, "B", "乙");
    entry(first, "E2");
    DynamicObject second = row(3, "C", "丙");
    entry(second, "E2");
    // A code repeated inside one bill's entry is reported once, while the same code in entries of
    // two different bills is not.
    assertEquals(List.of("分录一编码的组合值“E1”已存在，不能重复。"), validate("saveentry", twice, first, second));

    // A field key that no longer exists, and a group drawing on two entries, are each reported as
    // a single configuration message.
    assertEquals(List.of("字段nosuch已不存在，不能参与组合值唯一性校验。"), validate("savebad", row(1, "A", "甲")));
    List<String> overEntry = validate("saveentries", row(1, "A", "甲"));
    assertEquals(1, overEntry.size());
    assertTrue(overEntry.get(0).startsWith("组合字段不允许来自于多个单据体("));
    assertTrue(overEntry.get(0).contains("分录一") && overEntry.get(0).contains("分录二"));
  }

  private static DynamicObject row(long boid, String number, String name) {
    DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
    row.set("boid", boid);
    row.set("number", number);
    row.set("name", name);
    return row;
  }

  private static void entry(DynamicObject row, String code) {
    // Adds one entry1 row with the given code.
    row.getDynamicObjectCollection("entry1").addNew().set("e1code", code);
  }

  private static OrmLocaleValue names(String zh, String en) {
    OrmLocaleValue value = new OrmLocaleValue();
    value.put("zh_CN", zh);
    value.put("en_US", en);
    return value;
  }

  /**
   * Runs with onlyvalidate and returns just the messages.
   */
  private static List<String> validate(String operation, DynamicObject... rows) {
    OperateOption option = OperateOption.create();
    option.setVariableValue("onlyvalidate", "true");
    return messages(OperationServiceHelper.executeOperate(operation, ENTITY, rows, option));
  }

  private static List<String> messages(OperationResult result) {
    return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
  }
}
