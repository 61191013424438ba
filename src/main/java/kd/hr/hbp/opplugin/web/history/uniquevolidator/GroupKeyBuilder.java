/*
 * Turns each data row into a GroupKey for duplicate checking over a configured set of fields. The
 * constructor validates the field keys with FieldChecker, records each usable property with its
 * name, full path and caption, and binds a RowDataModel to the deepest entity level those fields
 * use. When the fields are bad it sets error and errMsg and stops early. build points the row
 * model at one data entity, reads every field, and passes each value through formatValue, which
 * returns a comparable value plus a readable one. ignoreDB, ignoreBlank and checkMultilang steer
 * how keys are formed.
 */
package kd.hr.hbp.opplugin.web.history.uniquevolidator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.service.InteTimeZone;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

/**
 * 分组校验组合值构建工具类.
 */
final class GroupKeyBuilder {

  /**
   * Resource key of the localized blank label used for every empty display value.
   */
  static final String BLANK_LABEL_KEY = "GroupKeyBuilder_2";

  /**
   * 为真时组合值包含数据包序号.
   */
  boolean ignoreDB = false;

  /**
   * 是否忽略空值.
   */
  boolean ignoreBlank = false;

  /**
   * 是否校验多语言
   */
  boolean checkMultilang = false;

  /**
   * 单据行数据模型.
   */

  RowDataModel rowModel = null;

  /**
   * 单据体标识.
   */
  String entryKey = "";

  /**
   * 子单据体标识.
   */
  String subEntryKey = "";

  /**
   * 单据体或子单据体标识.
   */
  String entityKey = "";

  /**
   * 组合值字段属性集合.
   */
  @SuppressWarnings("rawtypes")
  List<IDataEntityProperty> props = new ArrayList<IDataEntityProperty>();

  /**
   * 组合值字段名称集合.
   */
  List<String> propNames = new ArrayList<String>();

  /**
   * 完整组合值字段名称集合.
   * <p>
   * 当字段是单据体或子单据体字段时，字段名称包括单据体或子单据体标识.
   * </p>
   */
  List<String> fullPropNames = new ArrayList<String>();

  /**
   * 组合字段标题集合.
   */
  List<String> fldCaptions = new ArrayList<String>();

  /**
   * 组合字段名称.
   * <p>
   * 字段标题通过"+"连接.
   * </p>
   */
  String fldNames = null;

  /**
   * 单据状态属性.
   */
  @SuppressWarnings("unused")
  IDataEntityProperty statusProp;

  /**
   * 单据状态默认值.
   */
  String statusDefValue;

  /**
   * 是否存在构建异常
   */
  boolean error = false;

  /**
   * 构建异常时的消息
   */
  String errMsg = null;

  public GroupKeyBuilder(MainEntityType mainType, Map<String, Object> operationMeta,
      List<String> fieldKeys, boolean ignoreDB, boolean ignoreBlank, boolean checkMultilang) {
    // checkMultilang is only read by formatValue during build, so setting it after the other
    // constructor finishes still takes effect before any key is built.
    this(mainType, operationMeta, fieldKeys, ignoreDB, ignoreBlank);
    this.checkMultilang = checkMultilang;
  }

  @ExcludeFromJacocoGeneratedReport
  public GroupKeyBuilder(MainEntityType mainType, Map<String, Object> operationMeta,
      List<String> fieldKeys, boolean ignoreDB, boolean ignoreBlank) {

    FieldChecker fieldChecker = new FieldChecker(mainType);
    fieldChecker.check(fieldKeys);

    // Missing fields are reported before the multi-entry check. In both cases the constructor
    // returns before rowModel is created, so build must not be called while error is true.
    if (fieldChecker.isNotExistsFields()) {
      error = true;
      errMsg = String.format(
          ResManager.loadKDString("字段%s已不存在，不能参与组合值唯一性校验。", "GroupKeyBuilder_0",
              "hrmp-hbp-opplugin", new Object[] {}),
          StringUtils.join(fieldChecker.getNotExistsFields().toArray(), ","));
      return;
    }

    if (fieldChecker.isOverEntry()) {
      error = true;
      errMsg = String.format(
          ResManager.loadKDString("组合字段不允许来自于多个单据体(%S)。", "GroupKeyBuilder_1",
              "hrmp-hbp-opplugin", new Object[] {}),
          fieldChecker.getOverEntryNames("+"));
      return;
    }

    // Properties are added in key order, which fixes the position of each value inside a GroupKey.
    for (IDataEntityProperty prop : fieldChecker.getFieldProps()) {
      addProperty(prop);
    }

    this.entityKey = fieldChecker.getEntityKey();

    // The model is bound to the level FieldChecker chose, so the active row can be an entry or
    // subentry row; formatValue relies on this when reading head multilingual fields.
    this.rowModel = new RowDataModel(this.entityKey, mainType);
    this.ignoreDB = ignoreDB;
    this.ignoreBlank = ignoreBlank;
    this.fldNames = StringUtils.join(this.fldCaptions.toArray(), "+");

    initStatusProp(mainType, operationMeta);
  }

  /**
   * 构建组合校验值.
   * 
   * @param dataEntity 动态实体数据
   * @return <code>GroupKey</code>
   */
  public GroupKey build(ExtendedDataEntity dataEntity) {
    // When ignoreDB is false, every key gets index 0 and rows from all data packages can match;
    // when it is true, only rows of the same package can match.
    int dataIndex = ignoreDB ? dataEntity.getDataEntityIndex() : 0;
    // 分录值
    Object[] values = new Object[this.propNames.size()];
    Object[] valuesDesc = new Object[this.propNames.size()];
    // 主实体值
    this.rowModel.setRowContext(dataEntity.getDataEntity());
    // Read for reporting only; GroupKey.equals ignores it.
    Object pkValue = this.rowModel.getValue("id");
    boolean isBlank = false;
    for (int i = 0; i < this.propNames.size(); i++) {
      String key = this.propNames.get(i);
      Object value = this.rowModel.getValue(key);
      Object[] formatValues = formatValue(this.props.get(i), value);
      value = formatValues[0];
      values[i] = formatValues[0];
      valuesDesc[i] = formatValues[1];
      if (ignoreBlank) {
        @SuppressWarnings("rawtypes")
        IDataEntityProperty prop = this.props.get(i);
        // Blank detection uses the formatted value and the property's own comparator; a property
        // that is not an IValidatorHanlder is never treated as blank. One blank field is enough to
        // exclude the whole row.
        if (prop instanceof IValidatorHanlder) {
          if (((IValidatorHanlder) prop).getValueComparator().compareValue(value)) {
            isBlank = true;
          }
        }
      }
    }
    // 忽略空值时，存在空值的行不参与重复校验
    if (isBlank && ignoreBlank) {
      // Callers must handle null, which means this row takes no part in the check.
      return null;
    }
    return new GroupKey(dataIndex, pkValue, values, valuesDesc);
  }

  /**
   * 添加属性.
   * 
   * @param prop 属性
   */
  @ExcludeFromJacocoGeneratedReport
  private void addProperty(IDataEntityProperty prop) {
    String propName = prop.getName();

    // 如果已经包含则直接返回
    if (this.propNames.contains(propName)) {
      // A field listed twice, or reached through two dotted keys, contributes only one value.
      return;
    }

    String fullPropName = propName;
    if (prop.getParent() instanceof SubEntryType) {
      SubEntryType subEntryType = (SubEntryType) prop.getParent();
      EntryType entryType = (EntryType) subEntryType.getParent();
      // For example, field qty in subentry sub of entry ent becomes "ent.sub.qty", in entry ent it
      // becomes "ent.qty", and a head field keeps its plain name.
      fullPropName =
          String.format("%s.%s.%s", entryType.getName(), subEntryType.getName(), propName);
    }
    else if (prop.getParent() instanceof EntryType) {
      fullPropName = String.format("%s.%s", prop.getParent().getName(), propName);
    }

    String caption = prop.getName();
    if (prop instanceof DynamicProperty) {
      // Only a DynamicProperty supplies a display name; other properties use their name as the
      // caption.
      caption = ((DynamicProperty) prop).getDisplayName().toString();
    }

    this.props.add(prop);
    this.propNames.add(propName);
    this.fullPropNames.add(fullPropName);
    this.fldCaptions.add(caption);
  }

  /**
   * 初始化单据状态属性.
   * <p>
   * 取提交操作参数中的单据状态字段.
   * </p>
   * 
   * @param mainType 业务实体元数据类
   * @param operationMeta 操作动作元数据
   */
  private void initStatusProp(MainEntityType mainType, Map<String, Object> operationMeta) {
    if (operationMeta == null) {
      return;
    }
    String opType = (String) operationMeta.get("type");
    // Runs only for a submit operation whose parameter map holds a non-blank statusProp and value.
    if (!StringUtils.equals("submit", opType)) {
      return;
    }
    @SuppressWarnings("unchecked")
    Map<String, Object> parameter = (Map<String, Object>) operationMeta.get("parameter");
    if (parameter == null) {
      return;
    }
    String statusFieldKey = (String) parameter.get("statusProp");
    String value = (String) parameter.get("value");
    if (StringUtils.isNotBlank(statusFieldKey) && StringUtils.isNotBlank(value)) {
      // A status field that is already a group field is left alone.
      if (!this.propNames.contains(statusFieldKey)) {
        this.statusProp = mainType.getProperty(statusFieldKey);
        if (this.statusProp != null && this.statusProp instanceof IFieldHandle) {
          this.statusDefValue = (String) ((IFieldHandle) this.statusProp).getDefValue();
        }
      }
    }
  }

  /**
   * 读取数据值的实际值和显示值.
   * <p>
   * 返回数组的第一项为实际值,第二项为显示值
   * </p>
   * 
   * @param property 字段属性
   * @param value 字段值
   * @return Object[2] value数组
   */
  @SuppressWarnings("rawtypes")
  @ExcludeFromJacocoGeneratedReport
  private Object[] formatValue(IDataEntityProperty property, Object value) {
    // 有可能值相同、值描述不同,导致最终算哈希或者equals的时候,算出来不相等
    Object[] values = new Object[2];
    // Defaults to the raw value for comparison and, for display, its string or the blank label for
    // null; the branches below adjust one or both entries.
    values[0] = value;
    values[1] = value == null ? ResManager.loadKDString("空值", BLANK_LABEL_KEY,
        "hrmp-hbp-opplugin", new Object[] {}) : String.valueOf(value);

    if (property instanceof MuliLangTextProp) {
      // 多语言字段，当单据体和单据头字段标识相同时，getParent为单据头类型
      boolean head = property.getParent() instanceof MainEntityType;
      // 获取当前数据，将其转为相应类型，如果是实体类型使用rowModel.getActiveRow()，如果是单据体类型，
      // 使用rowModel.getActiveRow().getParent()
      DynamicObject data = null;
      // A head field read while the model sits on an entry row is taken from the parent object of
      // that row.
      if (head && !(rowModel.getEntityType() instanceof MainEntityType)) {
        data = ((DynamicObject) rowModel.getActiveRow()).getParent();
      }
      else {
        data = (DynamicObject) rowModel.getActiveRow();
      }
      // 如果不开启多语言校验，或者字段实际数据不是多语值，直接返回value的值，否则返回多语值
      if (!this.checkMultilang || !(property.getValueFast(data) instanceof OrmLocaleValue)) {
        values[0] = value;
      }
      else {
        // With checkMultilang on, the whole OrmLocaleValue becomes the compared value, so GroupKey
        // hashes and compares every language instead of the current one.
        values[0] = property.getValueFast(data);
      }

      values[1] = value == null ? ResManager.loadKDString("空值", BLANK_LABEL_KEY,
          "hrmp-hbp-opplugin", new Object[] {}) : value.toString();
    }

    if (property instanceof BasedataProp) {
      // 基础资料
      BasedataProp bdProp = (BasedataProp) property;
      if (value == null) {
        // An empty reference compares as 0L or "" depending on the reference id type, so all blank
        // rows of such a field share one value.
        if (bdProp.getRefIdProp() instanceof LongProp) {
          values[0] = 0L;
        }
        else {
          values[0] = "";
        }
        values[1] = ResManager.loadKDString("空值", BLANK_LABEL_KEY, "hrmp-hbp-opplugin",
            new Object[] {});
      }
      else if (value instanceof DynamicObject) {
        // Base data is compared by primary key rather than by object, and shown by its display
        // value.
        values[0] = ((DynamicObject) value).getPkValue();
        values[1] = bdProp.getDisplayValue(value);
      }
    }
    else if (property instanceof ComboProp) {
      // 下拉
      values[1] = ((ComboProp) property).getItemByName((String) value);
    }
    else if (property instanceof IntegerProp) {
      // 整数
      DecimalFormat format = new DecimalFormat("0");
      if (ObjectUtils.isEmpty(value)) {
        // Replaced by 0 only for the display string; values[0] keeps the original value.
        value = 0;
      }
      values[1] = format.format(value);
    }
    else if (property instanceof DecimalProp) {
      // 小数
      StringBuilder sBuilder = new StringBuilder();
      sBuilder.append(",###.");
      // Builds ",###." plus one zero per scale digit; scale 2 gives ",###.00", so 1234.5 shows as
      // "1,234.50".
      for (int i = 1; i <= ((DecimalProp) property).getScale(); i++) {
        sBuilder.append('0');
      }
      DecimalFormat format = new DecimalFormat(sBuilder.toString());
      if (ObjectUtils.isEmpty(value)) {
        value = 0;
      }
      values[1] = format.format(value);
    }
    else if (property instanceof DateProp) {
      // 日期
      if (value != null) {
        // DateProp is tested before TimeProp and DateTimeProp; its display uses the field's time
        // zone and shows only the date.
        InteTimeZone zone = ((DateTimeProp) property).getTimeZone(0L);
        values[1] = zone.format((Date) value, new SimpleDateFormat("yyyy-MM-dd"));
      }
    }
    else if (property instanceof TimeProp) {
      if (value != null) {
        // -1 is shown as the blank label, and other integers are shown as a time of day through
        // getTimeFormat.
        if (value instanceof Integer && value.equals(-1)) {
          values[1] = ResManager.loadKDString("空值", BLANK_LABEL_KEY, "hrmp-hbp-opplugin",
              new Object[] {});
        }
        else if (value instanceof Integer) {
          values[1] = getTimeFormat((Integer) value);
        }
      }
    }
    else if (property instanceof DateTimeProp) {
      // 时间日期
      if (value != null) {
        InteTimeZone zone = ((DateTimeProp) property).getTimeZone(0L);
        values[1] = zone.format((Date) value, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
      }
    }
    else if (property instanceof BooleanProp) {
      // 布尔值
      values[1] = (Boolean) value
          ? ResManager.loadKDString("是", "GroupKeyBuilder_3", "hrmp-hbp-opplugin", new Object[] {})
          : ResManager.loadKDString("否", "GroupKeyBuilder_4", "hrmp-hbp-opplugin",
              new Object[] {});
    }
    else if (property instanceof TextProp) {
      // 组合字段是文本时，空白文本一律按空串处理
      if (StringUtils.isBlank(value)) {
        // Only the display changes here: blank text shows the blank label, while values[0] keeps
        // the text as read.
        value = "";
        // 此处只处理值的显示部分，实际显示为空值
        values[1] = StringUtils.isBlank(value) ? ResManager.loadKDString("空值",
            BLANK_LABEL_KEY, "hrmp-hbp-opplugin", new Object[] {}) : value;
      }
    }
    return values;
  }

  /**
   * 将time转换成HH:MM:SS格式.
   * 
   * @param time time信息
   * @return 时间格式化字符串
   */
  @ExcludeFromJacocoGeneratedReport
  public static String getTimeFormat(int time) {
    // Splits a count of seconds into hours, minutes and seconds, padding each to two digits when
    // it is below 10; 3725 gives "01:02:05". Hours are not capped, so 90000 gives "25:00:00".
    int hh = time / 3600;
    int mm = time % 3600 / 60;
    int ss = time % 3600 % 60;
    return (hh < 10 ? "0" + hh : hh) + ":" + (mm < 10 ? "0" + mm : mm) + ":"
        + (ss < 10 ? "0" + ss : ss);
  }

}
