/*
 * Immutable description of one mirror control's writeback setup, built from a configuration row
 * and used to resolve and fill source rows. The mapping is stored as passed, not copied.
 */
package kd.hr.hbp.business.service.mirror;

import java.util.Map;

/**
 * 镜像字段配置：镜像控件从源实体带出字段，左关联字段在两个实体上同名，镜像主键字段记着源数据的主键
 */
public class MirrorFieldConfig {

    private final String itemKey;
    private final String sourceEntity;
    /**
     * Field used to find a source row when the mirror primary key field is still empty.
     */
    private final String leftJoinField;
    /**
     * Field on the target entity that holds the source row's primary key; 0 means the row is not
     * yet linked.
     */
    private final String mirPkFieldKey;
    /** 镜像字段标识 到 源实体字段标识 的映射 */
    private final Map<String, String> mirKey2SrcKey;

    public MirrorFieldConfig(String itemKey, String sourceEntity, String leftJoinField, String mirPkFieldKey,
                             Map<String, String> mirKey2SrcKey) {
        this.itemKey = itemKey;
        this.sourceEntity = sourceEntity;
        this.leftJoinField = leftJoinField;
        this.mirPkFieldKey = mirPkFieldKey;
        this.mirKey2SrcKey = mirKey2SrcKey;
    }

    public String getItemKey() {
        return itemKey;
    }

    public String getSourceEntity() {
        return sourceEntity;
    }

    public String getLeftJoinField() {
        return leftJoinField;
    }

    public String getMirPkFieldKey() {
        return mirPkFieldKey;
    }

    public Map<String, String> getMirKey2SrcKey() {
        return mirKey2SrcKey;
    }
}
