/*
 * Turns mirror field writeback settings into source entity rows to write.
 * getValidatedEnableWritebackConfigsByOp loads the enabled writeback configurations for an entity
 * and operation, dropping any whose fields are missing. buildWritebackData then, for one such
 * configuration, finds or creates a source row for each target row, links it back through the
 * mirror primary key field and copies the mirror values onto it.
 */
package kd.hr.hbp.business.service.mirror;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 镜像字段服务：读取镜像字段回写配置，构建回写到源实体的数据
 */
public class MirrorFieldService {

    private static final Log LOG = LogFactory.getLog(MirrorFieldService.class);

    private static final MirrorFieldService INSTANCE = new MirrorFieldService();

    private final HRBaseServiceHelper configHelper = new HRBaseServiceHelper("hbp_mirrorfieldconfig");

    public static MirrorFieldService getInstance() {
        return INSTANCE;
    }

    /**
     * 实体某操作上启用且需要回写的镜像字段配置，只返回字段在目标实体与源实体上都存在的配置
     */
    public List<MirrorFieldConfig> getValidatedEnableWritebackConfigsByOp(String entityNumber, String operationKey) {
        QFilter filter = new QFilter("entitynumber", "=", entityNumber).and("operationkey", "=", operationKey)
            .and("enable", "=", Boolean.TRUE).and("writeback", "=", Boolean.TRUE);
        MainEntityType targetType = EntityMetadataCache.getDataEntityType(entityNumber);
        List<MirrorFieldConfig> configs = new ArrayList<>();
        for (DynamicObject configData : configHelper.loadDynamicObjectArray(new QFilter[]{filter})) {
            // LinkedHashMap keeps the order of the field entries; a mirror field listed twice
            // keeps the later source field.
            Map<String, String> mirKey2SrcKey = new LinkedHashMap<>();
            configData.getDynamicObjectCollection("fieldentry")
                .forEach(field -> mirKey2SrcKey.put(field.getString("mirfield"), field.getString("srcfield")));
            MirrorFieldConfig config = new MirrorFieldConfig(configData.getString("itemkey"),
                configData.getString("sourceentity"), configData.getString("leftjoinfield"),
                configData.getString("mirpkfield"), mirKey2SrcKey);
            // A configuration that fails the field check is logged and skipped rather than raised,
            // so the remaining configurations still apply.
            if (isFieldsExist(targetType, config)) {
                configs.add(config);
            } else {
                LOG.warn("mirror config skipped, fields not found, entity: {}, itemKey: {}", entityNumber, config.getItemKey());
            }
        }
        return configs;
    }

    private boolean isFieldsExist(MainEntityType targetType, MirrorFieldConfig config) {
        MainEntityType sourceType = EntityMetadataCache.getDataEntityType(config.getSourceEntity());
        // A configuration with no field mappings is rejected. The mirror primary key field must
        // exist on the target, and the left join field must exist on both entities.
        boolean exist = !config.getMirKey2SrcKey().isEmpty()
            && targetType.getProperty(config.getMirPkFieldKey()) != null
            && targetType.getProperty(config.getLeftJoinField()) != null
            && sourceType.getProperty(config.getLeftJoinField()) != null;
        // Each mapping needs its mirror field on the target and its source field on the source;
        // once any check fails, exist stays false.
        for (Map.Entry<String, String> mirKey2SrcKey : config.getMirKey2SrcKey().entrySet()) {
            exist = exist && targetType.getProperty(mirKey2SrcKey.getKey()) != null
                && sourceType.getProperty(mirKey2SrcKey.getValue()) != null;
        }
        return exist;
    }

    /**
     * 按镜像主键字段加载每条目标数据的源数据，镜像主键为空时按左关联字段的值（基础资料取其id）找源数据，
     * 都没有时新建一条，并把源数据主键记到镜像主键字段上；将镜像字段的值写到源数据上，并记下每条源数据id对应的目标数据下标
     */
    public MirrorWritebackData buildWritebackData(List<DynamicObject> targetDataList, MirrorFieldConfig config) {
        List<DynamicObject> sourceDataList = new ArrayList<>(targetDataList.size());
        Map<Object, Integer> sourceIdToTargetIndexMap = new HashMap<>(targetDataList.size());
        for (int i = 0; i < targetDataList.size(); i++) {
            DynamicObject targetData = targetDataList.get(i);
            long sourceId = targetData.getLong(config.getMirPkFieldKey());
            if (sourceId == 0L) {
                Object leftJoinValue = targetData.get(config.getLeftJoinField());
                DynamicObject joined = new HRBaseServiceHelper(config.getSourceEntity()).queryOriginalOne("id",
                    new QFilter[]{new QFilter(config.getLeftJoinField(), "=", leftJoinValue instanceof DynamicObject
                        ? ((DynamicObject) leftJoinValue).getPkValue() : leftJoinValue)});
                sourceId = joined == null ? 0L : joined.getLong("id");
            }
            // A stored id with no source row behind it, or no left join match at all, leads to a
            // new source row.
            DynamicObject sourceData = sourceId == 0L ? null
                : BusinessDataServiceHelper.loadSingle(sourceId, config.getSourceEntity());
            if (sourceData == null) {
                sourceData = BusinessDataServiceHelper.newDynamicObject(config.getSourceEntity());
                // The id is generated up front, so it can be written to the target and used as a
                // map key before anything is saved.
                sourceData.set("id", ID.genLongId());
                // The new row gets the same left join value, so a later call can find it through
                // the left join query.
                sourceData.set(config.getLeftJoinField(), targetData.get(config.getLeftJoinField()));
            }
            targetData.set(config.getMirPkFieldKey(), sourceData.getPkValue());
            for (Map.Entry<String, String> mirKey2SrcKey : config.getMirKey2SrcKey().entrySet()) {
                // Mirror values overwrite the mapped source fields; nothing is saved here, and the
                // rows are returned unsaved.
                sourceData.set(mirKey2SrcKey.getValue(), targetData.get(mirKey2SrcKey.getKey()));
            }
            sourceDataList.add(sourceData);
            // Example: targets at index 0 and 1 that resolve to source ids 11 and 12 give {11=0,
            // 12=1}. If both resolved to 11, the map would keep 1 while the list would hold two
            // row objects.
            sourceIdToTargetIndexMap.put(sourceData.getPkValue(), i);
        }
        return new MirrorWritebackData(sourceDataList, sourceIdToTargetIndexMap);
    }
}
