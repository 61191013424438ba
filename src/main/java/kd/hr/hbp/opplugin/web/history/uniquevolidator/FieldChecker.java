/*
 * Resolves the field keys of a group-uniqueness rule against a main entity's metadata. It records
 * which keys are unknown and which entries and subentries the found fields belong to. Callers run
 * check first, then read isNotExistsFields, isOverEntry and getEntityKey to decide whether the
 * rule can be used and at which entity level rows are read. Results build up across calls to
 * check, because the collections are never cleared.
 */
package kd.hr.hbp.opplugin.web.history.uniquevolidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

/**
 * 拼装字段检查工具类.
 */
class FieldChecker {

  private final MainEntityType mainType;

  /**
   * The same property can be added more than once when two keys resolve to it, such as "a.x" and
   * "a.y"; GroupKeyBuilder.addProperty drops repeated names.
   */
  @SuppressWarnings("rawtypes")
  private final List<IDataEntityProperty> fieldProps = new ArrayList<IDataEntityProperty>();
  /**
   * Holds each key exactly as given, including any dotted suffix, so it can be listed in an error
   * message.
   */
  private final Set<String> notExistsFields = new HashSet<>();
  private final Set<EntryType> entrys = new HashSet<EntryType>();
  private final Set<SubEntryType> subEntrys = new HashSet<SubEntryType>();

  public FieldChecker(MainEntityType mainType) {
    super();
    this.mainType = mainType;
  }

  /**
   * 检查拼装字段.
   * 
   * @param fieldKeys 拼装字段标识
   */
  public void check(Collection<String> fieldKeys) {
    check(fieldKeys.toArray(new String[fieldKeys.size()]));
  }

  /**
   * 检查拼装字段.
   * 
   * @param fieldKeys 拼装字段标识
   */
  @ExcludeFromJacocoGeneratedReport
  public void check(String[] fieldKeys) {
    // 检查字段是否存在与单据体是否有多个
    for (String fieldKey : fieldKeys) {
      // fieldKey 可能带有"."分隔的子属性，只取第一段查找字段
      String[] arr = fieldKey.split("\\.");
      // Only the first segment is looked up, so "org.name" resolves to the "org" field.
      IDataEntityProperty prop = mainType.findProperty(arr[0]);
      if (prop == null) {
        this.notExistsFields.add(fieldKey);
      }
      else {
        this.fieldProps.add(prop);
        // A subentry field counts for both its subentry and the entry that owns it (the subentry's
        // parent), so fields from two subentries of one entry give one entry but two subentries.
        if (prop.getParent() instanceof SubEntryType) {
          this.entrys.add((EntryType) prop.getParent().getParent());
          this.subEntrys.add((SubEntryType) prop.getParent());
        }
        else if (prop.getParent() instanceof EntryType) {
          this.entrys.add((EntryType) prop.getParent());
        }
      }
    }
  }

  public boolean isNotExistsFields() {
    return !this.notExistsFields.isEmpty();
  }

  public boolean isOverEntry() {
    // Head fields add to neither set, so fields from the head plus one entry still pass.
    return this.entrys.size() > 1 || this.subEntrys.size() > 1;
  }

  @ExcludeFromJacocoGeneratedReport
  public String getOverEntryNames(String separator) {
    List<String> names = new ArrayList<>();
    // Entries are reported ahead of subentries; the result is an empty string when neither set has
    // more than one element.
    if (this.entrys.size() > 1) {
      for (EntryType entry : this.entrys) {
        names.add(entry.getDisplayName().toString());
      }
    }
    else if (this.subEntrys.size() > 1) {
      for (SubEntryType subEntry : this.subEntrys) {
        names.add(subEntry.getDisplayName().toString());
      }
    }
    return StringUtils.join(names.toArray(), separator);
  }

  @SuppressWarnings("rawtypes")
  public List<IDataEntityProperty> getFieldProps() {
    return fieldProps;
  }

  @ExcludeFromJacocoGeneratedReport
  public Set<String> getNotExistsFields() {
    return this.notExistsFields;
  }

  @ExcludeFromJacocoGeneratedReport
  public Set<EntryType> getEntrys() {
    return this.entrys;
  }

  @ExcludeFromJacocoGeneratedReport
  public Set<SubEntryType> getSubEntrys() {
    return this.subEntrys;
  }

  /**
   * Picks the deepest level in use: a subentry if any, else an entry, else the main entity. Once
   * isOverEntry is false each set has at most one element, so the first element from iteration is
   * the only one.
   */
  public String getEntityKey() {
    if (!this.subEntrys.isEmpty()) {
      return this.subEntrys.iterator().next().getName();
    }
    else if (!this.entrys.isEmpty()) {
      return this.entrys.iterator().next().getName();
    }
    else {
      return mainType.getName();
    }
  }

}
