/*
 * Holds the values of one row's group fields so that rows can be compared for duplicates in
 * hash-based collections. The hash is computed once in the constructor from the data index and
 * field values. equals compares the same parts with type-tolerant rules: Integer against Long,
 * BigDecimal by numeric value, strings trimmed (also for the hash), and multilingual values through
 * HisGrpFieldsUniqueValidator.checkMultilangHasEqualItem. The primary key and the display values
 * take no part in equality and are carried for reporting. setCheckMultilang must be called before
 * keys are compared, because equalsValue reads that flag.
 */
package kd.hr.hbp.opplugin.web.history.uniquevolidator;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.utils.StringUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

/**
 * 分组校验组合值.
 */
final class GroupKey {

  private Integer dataIndex;
  private Object pkValue;
  private Object[] fldValues;

  /**
   * 组合值的显示值
   */
  private Object[] fldValuesDesc;

  /**
   * Fixed at construction, so the value arrays must not be changed afterwards, or keys that become
   * equal could sit in different hash buckets.
   */
  private int hashCodeValue;

  /**
   * 是否校验多语言
   */
  private boolean checkMultilang;

  /**
   * 多语言字段的重复值
   */
  private Map<String, String> multilangRepeatValueMap = new HashMap<String, String>();

  public GroupKey(int dataIndex, Object pkValue, Object[] fldValues, Object[] fldValuesDesc) {
    super();

    this.dataIndex = dataIndex;
    this.pkValue = pkValue;
    this.fldValues = fldValues;
    this.fldValuesDesc = fldValuesDesc;

    // initial the HashCode
    hashCodeValue = 1;
    // dataIndex is part of both the hash and equality, so keys that carry different indexes never
    // match.
    hashCodeValue = 31 * hashCodeValue + this.dataIndex.hashCode();
    for (int i = 0; i < this.fldValues.length; i++) {
      Object fldValue = this.fldValues[i];
      int fldHashCode = fldValue == null ? 0 : fldValue.hashCode();
      if (fldValue instanceof BigDecimal) {
        // Hashes a BigDecimal by its integer part so that 1.0 and 1.00, which equalsValue treats
        // as equal through compareTo, fall in the same bucket; BigDecimal.hashCode would give them
        // different hashes.
        fldHashCode = ((BigDecimal) fldValue).intValue();
      }
      else if (fldValue instanceof OrmLocaleValue) {
        fldHashCode = getLocalValueHashCode((OrmLocaleValue) fldValue);
      }
      else if (fldValue instanceof String) {
        // equalsValue compares trimmed strings, so the hash is taken from the trimmed string too.
        fldHashCode = ((String) fldValue).trim().hashCode();
      }
      hashCodeValue = 31 * hashCodeValue + fldHashCode;
    }
  }

  /**
   * 计算多语言值的hashCode.
   * 
   * @param ormLocaleValue 多语言值
   * @return hashCode int
   */
  private int getLocalValueHashCode(OrmLocaleValue ormLocaleValue) {
    int resultHashCode = 1;
    if (ormLocaleValue == null) {
      return resultHashCode;
    }
    // Key and value hashes are added rather than chained, so the result does not depend on the
    // map's iteration order, and empty keys or values add nothing. For a single entry the result
    // is 1 + 31*key.hashCode() + value.hashCode().
    for (Map.Entry<String, String> entry : ormLocaleValue.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      if (StringUtils.isNotEmpty(key)) {
        resultHashCode += 31 * key.hashCode();
      }
      if (StringUtils.isNotEmpty(value)) {
        resultHashCode += value.hashCode();
      }
    }
    return resultHashCode;
  }

  @ExcludeFromJacocoGeneratedReport
  public Map<String, String> getMultilangRepeatValueMap() {
    return multilangRepeatValueMap;
  }

  @ExcludeFromJacocoGeneratedReport
  public void setMultilangRepeatValueMap(Map<String, String> multilangRepeatValueMap) {
    this.multilangRepeatValueMap = multilangRepeatValueMap;
  }

  @ExcludeFromJacocoGeneratedReport
  public boolean isCheckMultilang() {
    return checkMultilang;
  }

  public void setCheckMultilang(boolean checkMultilang) {
    this.checkMultilang = checkMultilang;
  }

  public Integer getDataIndex() {
    return dataIndex;
  }

  public Object getPkValue() {
    return pkValue;
  }

  public Object[] getFldValues() {
    return fldValues;
  }

  public Object[] getFldValuesDesc() {
    return fldValuesDesc;
  }

  @Override
  public int hashCode() {
    return hashCodeValue;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof GroupKey)) {
      return false;
    }
    GroupKey other = (GroupKey) obj;
    if (!equalsValue(this.dataIndex, other.getDataIndex(), false)) {
      return false;
    }
    if (this.fldValues.length != other.getFldValues().length) {
      return false;
    }
    for (int i = 0; i < this.fldValues.length; i++) {
      if (!equalsValue(this.fldValues[i], other.getFldValues()[i], false)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Runs the same comparison as equals, except that trimmed strings match ignoring case.
   */
  public boolean equalsIgnoreCase(Object obj) {
    if (!(obj instanceof GroupKey)) {
      return false;
    }
    GroupKey other = (GroupKey) obj;
    if (!equalsValue(this.dataIndex, other.getDataIndex(), false)) {
      return false;
    }
    if (this.fldValues.length != other.getFldValues().length) {
      return false;
    }
    for (int i = 0; i < this.fldValues.length; i++) {
      if (!equalsValue(this.fldValues[i], other.getFldValues()[i], true)) {
        return false;
      }
    }
    return true;
  }

  @ExcludeFromJacocoGeneratedReport
  private boolean equalsValue(Object v1, Object v2, boolean stringIgnoreCase) {
    if (v1 == null) {
      return v2 == null;
    }
    // Integer and Long with the same numeric value are equal, so a key built from 5 matches one
    // built from 5L.
    if (v1 instanceof Integer && v2 instanceof Long) {
      return ((Integer) v1).longValue() == ((Long) v2).longValue();
    }
    if (v1 instanceof Long && v2 instanceof Integer) {
      return ((Long) v1).longValue() == ((Integer) v2).longValue();
    }
    if (v1 instanceof BigDecimal && v2 instanceof BigDecimal) {
      return ((BigDecimal) v1).compareTo((BigDecimal) v2) == 0;
    }
    if (v1 instanceof String && v2 instanceof String && stringIgnoreCase) {
      return ((String) v1).trim().equalsIgnoreCase(((String) v2).trim());
    }
    if (v1 instanceof String && v2 instanceof String) {
      return ((String) v1).trim().equals(((String) v2).trim());
    }
    if (v1 instanceof OrmLocaleValue && v2 instanceof OrmLocaleValue) {
      return HisGrpFieldsUniqueValidator.checkMultilangHasEqualItem((OrmLocaleValue) v1,
          (OrmLocaleValue) v2, checkMultilang, true);
    }
    // Any other pair of types falls back to the value's own equals.
    return v1.equals(v2);
  }

  @Override
  @ExcludeFromJacocoGeneratedReport
  public String toString() {
    // Joins the display values, for example "A001+2024" style text, for use in messages.
    return StringUtils.join(fldValuesDesc, "+");
  }

}
