/*
 * Checks that the combined values of a configured field group are unique at the level where those
 * fields sit, whether header, entry or sub-entry. validate reads the parameters, gets level and
 * property names from GroupKeyBuilder, builds one key per row through addKeys and getRows, may
 * append keys of stored current versions, then compares keys pairwise and reports at most one
 * message per data package.
 */
package kd.hr.hbp.opplugin.web.history.uniquevolidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.GroupFieldsUniqueValidateResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 历史模型组合字段唯一性校验器.
 *
 * <p>参数（操作元数据中校验器的 parameter）：fields 组合字段标识的列表；ignoreDB、ignoreBlank、
 * checkMultilang 为布尔值，缺省为 false. ignoreDB 为真时只比较同一数据包内的行（单据体字段时即同一单据的分录），
 * 为假时比较本次所有数据，并比较库中其它业务对象（boid）的当前版本（iscurrentversion）.
 */
public class HisGrpFieldsUniqueValidator extends AbstractValidator {

  @Override
  protected void initValidateResult() {
    this.validateResult = new GroupFieldsUniqueValidateResult();
  }

  @Override
  @SuppressWarnings("unchecked")
  public void validate() {
    Map<String, Object> validation = getValidation();
    List<String> fieldKeys = (List<String>) validation.get("fields");
    // An option is true only when its parameter holds Boolean.TRUE; a missing value, or the string
    // "true", counts as false.
    boolean ignoreDB = Boolean.TRUE.equals(validation.get("ignoreDB"));
    MainEntityType mainType = getValidateContext().getBillEntityType();
    GroupKeyBuilder builder = new GroupKeyBuilder(mainType, mainType.getOperation(getOperateKey()),
        fieldKeys, ignoreDB, Boolean.TRUE.equals(validation.get("ignoreBlank")),
        Boolean.TRUE.equals(validation.get("checkMultilang")));
    ((GroupFieldsUniqueValidateResult) this.validateResult).setFieldKeys(new ArrayList<>(fieldKeys));
    if (builder.error) {
      for (ExtendedDataEntity dataEntity : getDataEntities()) {
        addErrorMessage(dataEntity, builder.errMsg);
      }
      return;
    }
    // 组合值及其所属数据包：先是本次数据，ignoreDB 为假时再加上库中的当前版本
    List<GroupKey> keys = new ArrayList<>();
    List<ExtendedDataEntity> owners = new ArrayList<>();
    for (ExtendedDataEntity dataEntity : getDataEntities()) {
      // Keys of this operation come first, each paired in owners with its data package, so every
      // index below count is a row of this operation.
      addKeys(builder, dataEntity, dataEntity.getDataEntityIndex(), keys, owners);
    }
    int count = keys.size();
    if (!ignoreDB) {
      for (DynamicObject bill : BusinessDataServiceHelper.load(mainType.getName(),
          "id,boid," + String.join(",", builder.fullPropNames),
          new QFilter[] {new QFilter("iscurrentversion", "=", Boolean.TRUE)})) {
        addKeys(builder, new ExtendedDataEntity(bill, -1), 0, keys, owners);
      }
    }
    // 每个数据包只报告第一个重复的组合值；库中数据只与其它业务对象比较
    Map<ExtendedDataEntity, GroupKey> repeats = new LinkedHashMap<>();
    // Only this operation's keys are checked, each against all keys, so clashes among stored rows
    // alone are never reported; 100 batch keys and 10000 stored keys mean about a million
    // comparisons.
    for (int i = 0; i < count; i++) {
      DynamicObject bill = owners.get(i).getDataEntity();
      for (int j = 0; j < keys.size(); j++) {
        DynamicObject other = owners.get(j).getDataEntity();
        // Two rows share a business object when their bills share an id or share a non-zero boid.
        boolean sameBo = bill.getLong("id") == other.getLong("id")
            || bill.getLong("boid") != 0 && bill.getLong("boid") == other.getLong("boid");
        // Batch keys always clash with each other, even within one bill, but a stored key clashes
        // only when it belongs to another business object: batch bill id 5 boid 3 against stored
        // bill id 3 boid 3 with equal keys gives no repeat.
        if (i != j && (j < count || !sameBo) && keys.get(i).equals(keys.get(j))) {
          // putIfAbsent keeps the first repeated key, so each data package gets one message.
          repeats.putIfAbsent(owners.get(i), keys.get(i));
        }
      }
    }
    for (Map.Entry<ExtendedDataEntity, GroupKey> repeat : repeats.entrySet()) {
      addErrorMessage(repeat.getKey(), String.format(ResManager.loadKDString(
          "%1$s的组合值“%2$s”已存在，不能重复。", "HisGrpFieldsUniqueValidator_0", "hrmp-hbp-opplugin",
          new Object[] {}), builder.fldNames, repeat.getValue()));
    }
  }

  /**
   * 构建数据包中组合字段所在层级（单据头、单据体或子单据体）各行的组合值.
   */
  private static void addKeys(GroupKeyBuilder builder, ExtendedDataEntity owner, int dataIndex,
      List<GroupKey> keys, List<ExtendedDataEntity> owners) {
    // Rows whose key comes back null are skipped in both lists, keeping keys and owners the same
    // length and aligned by index.
    for (DynamicObject row : getRows(owner.getDataEntity(), builder.entityKey)) {
      GroupKey key = builder.build(new ExtendedDataEntity(row, dataIndex));
      if (key != null) {
        key.setCheckMultilang(builder.checkMultilang);
        keys.add(key);
        owners.add(owner);
      }
    }
  }

  /**
   * 取数据包中组合字段所在层级（单据头、单据体或子单据体）的行.
   */
  private static List<DynamicObject> getRows(DynamicObject data, String entityKey) {
    List<DynamicObject> rows = new ArrayList<>();
    if (StringUtils.equals(entityKey, data.getDataEntityType().getName())) {
      rows.add(data);
      return rows;
    }
    // Entry properties are searched recursively until the level name matches; data with no
    // matching level yields no rows and so no keys.
    for (IDataEntityProperty prop : data.getDataEntityType().getProperties()) {
      if (prop instanceof EntryProp) {
        for (DynamicObject entryRow : data.getDynamicObjectCollection(prop.getName())) {
          rows.addAll(getRows(entryRow, entityKey));
        }
      }
    }
    return rows;
  }

  /**
   * 两个多语言值是否有相同的项.
   *
   * @param value1 多语言值
   * @param value2 多语言值
   * @param checkMultilang 为真时比较每个语言，否则只比较当前语言
   * @param trim 是否去掉首尾空白后比较
   * @return 有非空且相同的项时为真
   */
  public static boolean checkMultilangHasEqualItem(OrmLocaleValue value1, OrmLocaleValue value2,
      boolean checkMultilang, boolean trim) {
    // With checkMultilang only the locales of value1 are compared, and a locale whose value2 text
    // is null never matches; otherwise only the current request language is compared.
    Iterable<String> locales = checkMultilang ? value1.keySet()
        : Collections.singletonList(RequestContext.get().getLang());
    for (String locale : locales) {
      String text1 = value1.get(locale);
      String text2 = value2.get(locale);
      // A blank text in value1 never matches, so two blank values do not clash; with trim, " A "
      // equals "A".
      if (StringUtils.isNotBlank(text1) && text2 != null
          && (trim ? text1.trim().equals(text2.trim()) : text1.equals(text2))) {
        return true;
      }
    }
    return false;
  }
}
