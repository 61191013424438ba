/*
 * Collects, checks and saves write-back data for mirror fields configured on the operated entity,
 * so that data edited on this entity is written to other records by a separate "save" operation.
 * onPreparePropertys loads the configs for the operation key and adds the fields they read to the
 * loaded data. The inner validator runs a dry-run "save" per config, attaches failures to the
 * original rows and fills mirConfigItemId2WritebackDatasMap with only the data that passed.
 * endOperationTransaction then saves each config's list for real. The config cache and the map
 * live on the plugin instance, so validation must run before endOperationTransaction for anything
 * to be saved.
 */
package kd.hr.hbp.opplugin.web.mirror;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.metric.HRMetricRecorder;
import kd.bos.ext.hr.metric.HRMetrics;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.util.CollectionUtils;
import kd.bos.util.Pair;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.service.mirror.MirrorFieldConfig;
import kd.hr.hbp.business.service.mirror.MirrorFieldService;
import kd.hr.hbp.business.service.mirror.MirrorWritebackData;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @Description 镜像字段回写操作插件
 */
public class MirrorFieldWriteBackOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(MirrorFieldWriteBackOp.class);

    /**
     * 需要被回写的的 数据
     * key为镜像控件标识
     * value为需要回写的数据
     */
    private final Map<String, List<DynamicObject>> mirConfigItemId2WritebackDatasMap = new HashMap<>();

    /**
     * Config cache: null until the first getWritebackRequiredConfigs call, never null afterwards,
     * because a null service result becomes an empty list.
     */
    private List<MirrorFieldConfig> writebackRequiredConfigs;
    private final OperationServiceImpl operationService;
    private final MirrorFieldService mirrorFieldService;

    /**
     * Builds its own OperationServiceImpl and takes the shared MirrorFieldService instance; the
     * package-private constructor below lets both be supplied instead.
     */
    public MirrorFieldWriteBackOp() {
        this.operationService = new OperationServiceImpl();
        this.mirrorFieldService = MirrorFieldService.getInstance();
    }

    MirrorFieldWriteBackOp(OperationServiceImpl operationService, MirrorFieldService mirrorFieldService) {
        this.operationService = operationService;
        this.mirrorFieldService = mirrorFieldService;
    }

    /**
     * Returns the live map rather than a copy, so callers see and can change what
     * endOperationTransaction will save.
     */
    Map<String, List<DynamicObject>> getWritebackDatasMap() {
        return mirConfigItemId2WritebackDatasMap;
    }

    MirrorFieldWriteBackValidator createValidator() {
        return new MirrorFieldWriteBackValidator();
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // Loads and caches the configs here; the validator later gets this same cached list,
        // whatever operate key it passes.
        List<MirrorFieldConfig> writebackRequiredConfigs = getWritebackRequiredConfigs((String)operateMeta.get("key"));
        if (writebackRequiredConfigs.isEmpty()) {
            LOG.debug("onPreparePropertys skip, no writeback configs, entity: {}", billEntityType.getName());
            return;
        }
        List<String> fieldKeys = args.getFieldKeys();
        // Each config needs its primary-key field, its left join field and every mirror key of
        // getMirKey2SrcKey loaded; the duplicate check and buildWritebackData read these from the
        // rows.
        for (MirrorFieldConfig writebackRequiredConfig : writebackRequiredConfigs) {
            fieldKeys.add(writebackRequiredConfig.getMirPkFieldKey());
            fieldKeys.add(writebackRequiredConfig.getLeftJoinField());
            fieldKeys.addAll(writebackRequiredConfig.getMirKey2SrcKey().keySet());
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The validator is a non-static inner instance, so it writes its results straight into
        // this plugin's map and config cache.
        e.addValidator(new MirrorFieldWriteBackValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // The map is empty when no config applies, when validation never ran, or when cleanup
        // removed every list.
        if (mirConfigItemId2WritebackDatasMap.isEmpty()) {
            LOG.debug("mirrorWritebackSave skip, no writeback data");
            return;
        }

        LOG.info("mirrorWritebackSave start, entity: {}, configCount: {}",
            billEntityType.getName(), mirConfigItemId2WritebackDatasMap.size());

        // Records one metric for the whole save; e.g. two configs holding 3 and 2 objects give
        // configCount 2 and dataCount 5, the count being summed lazily by the lambda.
        try (HRMetricRecorder metric = HRMetrics.start("mirror_writeback_save", "hbp")) {
            metric.form(billEntityType.getName())
                .label("configCount", mirConfigItemId2WritebackDatasMap.size())
                .dataCount(() -> mirConfigItemId2WritebackDatasMap.values().stream().mapToInt(List::size).sum());

            // Each config's list is saved by a separate call, in map order; the first failure
            // throws, so later configs are not saved, while those already saved stay saved.
            for (Map.Entry<String, List<DynamicObject>> mirConfigItemId2WritebackDatasEntry : mirConfigItemId2WritebackDatasMap.entrySet()) {
                // 1.获取回写的数据
                List<DynamicObject> writebackDataList = mirConfigItemId2WritebackDatasEntry.getValue();
                LOG.debug("mirrorWritebackSave invoke, configItemKey: {}, dataCount: {}",
                    mirConfigItemId2WritebackDatasEntry.getKey(), writebackDataList.size());

                // 2.调用回写操作
                OperationResult saveResult = invokeSaveOperation(writebackDataList);
                if (saveResult.isSuccess()) {
                    LOG.info("mirrorWritebackSave success, configItemKey: {}, dataCount: {}",
                        mirConfigItemId2WritebackDatasEntry.getKey(), writebackDataList.size());
                    continue;
                }

                // 3.回写失败，抛出异常
                metric.success(false);
                String errInfoMsg;
                // When the result has no top-level message, distinct per-item messages are joined
                // with "|"; e.g. errors "A", "A", "B" give "A|B".
                if (StringUtils.isEmpty(saveResult.getMessage())) {
                    errInfoMsg = saveResult.getAllErrorInfo().stream()
                        .map(OperateInfo::getMessage)
                        .distinct()
                        .collect(Collectors.joining("|"));
                } else {
                    errInfoMsg = saveResult.getMessage();
                }
                LOG.error("mirrorWritebackSave failed, entity: {}, configItemKey: {}, errMsg: {}",
                    billEntityType.getName(), mirConfigItemId2WritebackDatasEntry.getKey(), errInfoMsg);
                // The message names both the joined error text and the mirror item key whose save
                // failed.
                String errMsg = ResManager.loadKDString("回写镜像数据失败：%1$s。镜像控件标识：%2$s",
                    "MirrorFieldWriteBackOp_11", "hrmp-hbp-opplugin",
                    errInfoMsg, mirConfigItemId2WritebackDatasEntry.getKey());
                throw new KDBizException(errMsg);
            }
        }

    }

    /**
     * Performs the real save; it sets the same two variables as invokeValidateOperation, but not
     * "onlyvalidate".
     */
    private OperationResult invokeSaveOperation(List<DynamicObject> dataList) {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        return operationService.localInvokeOperation("save",
                dataList.toArray(new DynamicObject[0]), operateOption);
    }

    /**
     * Only the first call queries the service; its operationKey decides the result for every later
     * call on this instance.
     */
    private List<MirrorFieldConfig> getWritebackRequiredConfigs(String operationKey) {
        if (writebackRequiredConfigs == null) {
            String entityNumber = billEntityType.getName();
            LOG.debug("mirrorWritebackGetConfigs query, entity: {}, operationKey: {}", entityNumber, operationKey);

            try (HRMetricRecorder metric = HRMetrics.start("mirror_writeback_get_configs", "hbp")) {
                metric.form(entityNumber).label("operationKey", operationKey);

                writebackRequiredConfigs = mirrorFieldService.getValidatedEnableWritebackConfigsByOp(entityNumber, operationKey);
                if (writebackRequiredConfigs == null) {
                    writebackRequiredConfigs = Collections.emptyList();
                }

                LOG.debug("mirrorWritebackGetConfigs result, entity: {}, configCount: {}",
                    entityNumber, writebackRequiredConfigs.size());
            }
        }
        return writebackRequiredConfigs;
    }

    /**
     * Inner class so that validate() can read the outer config cache and fill
     * mirConfigItemId2WritebackDatasMap.
     */
    class MirrorFieldWriteBackValidator extends AbstractValidator {

        @Override
        public void validate() {
            // Returns the list already cached by onPreparePropertys when that ran first.
            writebackRequiredConfigs = getWritebackRequiredConfigs(getValidateContext().getOperateKey());
            if (writebackRequiredConfigs.isEmpty()) {
                LOG.debug("mirrorWritebackValidate skip, no writeback configs");
                return;
            }

            LOG.info("mirrorWritebackValidate start, entity: {}, configCount: {}, dataCount: {}",
                getValidateContext().getBillEntityType().getName(),
                writebackRequiredConfigs.size(),
                getDataEntities().length);

            try (HRMetricRecorder metric = HRMetrics.start("mirror_writeback_validate", "hbp")) {
                // 获取实体编码 - 构建标签
                metric.form(() -> getValidateContext().getBillEntityType().getName())
                    .dataCount(getDataEntities().length)
                    .label("configCount", writebackRequiredConfigs.size());
                // 0、左关联字段在数据包中的数据不能重复
                validateLeftJoinFieldDuplicate(writebackRequiredConfigs);
                // 1、并不是所有回写数据，都会被回写成功，其中也可能有失败的数据，只有校验通过的数据，才会被回写
                // 2、一次性收集全部回写数据的校验错误，进行集中展示
                Map<String, Map<Object, Integer>> configKey2SourceId2EntityIndexMap = new HashMap<>();
                // Order matters: the duplicate check and each earlier config add row errors, and
                // isWritebackRequired skips rows already in error, so a later config never builds
                // data for a row that failed before it.
                writebackRequiredConfigs.forEach(config -> {
                    // 2、构建待回写数据
                    Pair<List<DynamicObject>, Map<Object, Integer>> writebackData = this.buildWritebackData(config);
                    // 3、校验待回写数据，只保留校验通过的数据
                    this.validateWritebackData(config, writebackData);
                    // 数据id到数据包中下标的映射
                    configKey2SourceId2EntityIndexMap.put(config.getItemKey(), writebackData.getValue());
                });
                // 4、如果存在多个控件，有的控件校验失败，而有的控件校验成功，这种的情况，就需要进行移除数据，需要根据数据id，提前缓存下标
                if (writebackRequiredConfigs.size() > 1) {
                    // An error added by a later config does not reach lists an earlier config
                    // already queued. E.g. config A queues data for rows 0 and 1; config B's
                    // dry-run then fails for row 0, so row 0's data must also be removed from A's
                    // list, using A's id-to-row map.
                    this.removeWritebackDataOfFailedEntities(configKey2SourceId2EntityIndexMap);
                }
            }
            LOG.info("mirrorWritebackValidate finish, entity: {}", getValidateContext().getBillEntityType().getName());
        }

        /**
         * 左关联字段重复性校验
         * @param writebackRequiredConfigs 有回写配置的镜像控件
         */
        private void validateLeftJoinFieldDuplicate(List<MirrorFieldConfig> writebackRequiredConfigs) {
            // getDataEntities holds all rows of the operation; the indices found below address
            // this array.
            ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
            // 少于两条数据时不会有重复值
            if (extendedDataEntities == null || extendedDataEntities.length <= 1) {
                return;
            }
            for (MirrorFieldConfig config : writebackRequiredConfigs) {
                // 检查左关联字段重复值
                Map<Object, List<Integer>> leftJoinFieldValue2EntityIndices = new HashMap<>();
                // Rows whose left join field is empty are left out, so several empty rows never
                // count as duplicates.
                for (int i = 0; i < extendedDataEntities.length; i++) {
                    ExtendedDataEntity extendedDataEntity = extendedDataEntities[i];
                    if (isEmptyValue(this.getValidateContext().getBillEntityType(),
                        config.getLeftJoinField(), extendedDataEntity.getDataEntity())) {
                        continue;
                    }
                    // Values are grouped by key; a reference field yields its primary key, so two
                    // rows pointing at the same record match even when their objects differ.
                    Object leftJoinFieldValue = this.getLeftJoinFieldValue(extendedDataEntity, config);
                    leftJoinFieldValue2EntityIndices.computeIfAbsent(leftJoinFieldValue, k -> new ArrayList<>()).add(i);
                }

                String errMsg = ResManager.loadKDString("左关联字段[%1$s]有重复值，请检查。",
                    "MirrorFieldWriteBackOp_12", "hrmp-hbp-opplugin",
                    config.getLeftJoinField());
                for (Map.Entry<Object, List<Integer>> entry : leftJoinFieldValue2EntityIndices.entrySet()) {
                    List<Integer> indices = entry.getValue();
                    // Every row in a duplicate group gets the error, not just the later ones; e.g.
                    // rows 0 and 2 sharing a value are both marked.
                    if (indices.size() > 1) {
                        // 多个数据有特定相同值时进行失败处理
                        LOG.warn("mirrorWritebackValidate leftJoinFieldDuplicate, field: {}, duplicateCount: {}",
                            config.getLeftJoinField(), indices.size());
                        for (Integer entityIndex : indices) {
                            addErrorMessage(extendedDataEntities[entityIndex], errMsg);
                        }
                    }
                }
            }
        }

        /**
         * 获取左关联字段的值（引用字段取ID，非引用字段取原值）
         *
         * @param extendedDataEntity 扩展数据实体
         * @param config 镜像字段配置
         * @return 左关联字段的值
         */
        private Object getLeftJoinFieldValue(ExtendedDataEntity extendedDataEntity, MirrorFieldConfig config) {
            // Reads the field by its key on the row's data entity.
            Object leftJoinFieldValue = extendedDataEntity.getDataEntity().get(config.getLeftJoinField());
            // 对于引用类型字段，取其ID；否则直接使用原值
            if (leftJoinFieldValue instanceof DynamicObject) {
                leftJoinFieldValue = ((DynamicObject)leftJoinFieldValue).getPkValue();
            }
            return leftJoinFieldValue;
        }

        /**
         * 校验回写的数据
         *
         * @param config              镜像字段配置
         * @param writebackDataInfo 回写的数据
         */
        private void validateWritebackData(MirrorFieldConfig config, Pair<List<DynamicObject>, Map<Object, Integer>> writebackDataInfo) {
            // The list is empty when buildWritebackData found no rows to use or the service
            // returned no source data.
            List<DynamicObject> writebackDataList = writebackDataInfo.getKey();
            if (writebackDataList.isEmpty()) {
                LOG.debug("mirrorWritebackValidateData skip, configItemKey: {}, empty data", config.getItemKey());
                return;
            }

            LOG.debug("mirrorWritebackValidateData invoke, configItemKey: {}, dataCount: {}",
                config.getItemKey(), writebackDataList.size());

            // A "save" run only to validate: it reports errors per object without writing.
            OperationResult saveResult = this.invokeValidateOperation(writebackDataList);

            // 如果有错误，则将错误信息添加到校验结果集
            Set<Object> errorDataIds = this.addErrorMessageAndCollectErrorDataIds(saveResult, writebackDataInfo.getValue());

            // When no object failed, the whole list is queued; otherwise objects whose primary key
            // is among the error ids are dropped.
            if (errorDataIds.isEmpty()) {
                LOG.debug("mirrorWritebackValidateData allPassed, configItemKey: {}, dataCount: {}",
                    config.getItemKey(), writebackDataList.size());
                // 未报错说明校验通过，加入待保存队列
                mirConfigItemId2WritebackDatasMap.put(config.getItemKey(), writebackDataList);
            } else {
                // 有错误时，只保留校验通过的数据
                List<DynamicObject> successWritebackDataList = writebackDataList.stream()
                        .filter(dyn -> !errorDataIds.contains(dyn.getPkValue()))
                        .collect(Collectors.toList());

                LOG.info("mirrorWritebackValidateData partialFailed, configItemKey: {}, totalCount: {}, errorCount: {}, successCount: {}",
                    config.getItemKey(), writebackDataList.size(), errorDataIds.size(), successWritebackDataList.size());

                // The queued list may be empty when every object failed.
                mirConfigItemId2WritebackDatasMap.put(config.getItemKey(), successWritebackDataList);
            }
        }

        /**
         * Differs from invokeSaveOperation only by "onlyvalidate", which makes this a dry run.
         */
        private OperationResult invokeValidateOperation(List<DynamicObject> dataList) {
            OperateOption operateOption = OperateOption.create();
            // 将参数预置为校验状态
            operateOption.setVariableValue("onlyvalidate", "true");
            operateOption.setVariableValue("ishasright", "true");
            operateOption.setVariableValue("skipCheckDataPermission", "true");
            return operationService.localInvokeOperation("save", dataList.toArray(new DynamicObject[0]), operateOption);
        }

        /**
         * 将校验失败的错误信息添加到对应数据包的校验结果，并收集失败的数据ID
         *
         * @param saveResult  回写结果
         * @param dataId2EntityIndex 镜像控件需要回写的数据所在的数据包下标
         * @return 失败的数据ID集合
         */
        private Set<Object> addErrorMessageAndCollectErrorDataIds(OperationResult saveResult, Map<Object, Integer> dataId2EntityIndex) {
            // A successful result yields an empty set, which validateWritebackData reads as all
            // objects passing.
            Set<Object> errorDataIds = new HashSet<>();
            if (saveResult.isSuccess()) {
                return errorDataIds;
            }

            ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
            // Errors and validation infos both count. An id that maps to a row puts the message on
            // that row; ids with no row are still recorded, so their objects are dropped as well.
            for (IOperateInfo operateErrorInfo : saveResult.getAllErrorOrValidateInfo()) {
                Object pkValue = operateErrorInfo.getPkValue();
                Integer entityIndex = dataId2EntityIndex.get(pkValue);
                if (entityIndex != null) {
                    this.addErrorMessage(extendedDataEntities[entityIndex], operateErrorInfo.getMessage());
                }

                // 记录失败的数据ID
                errorDataIds.add(pkValue);
            }
            return errorDataIds;
        }

        /**
         * Returns the source objects to write back, plus a map from each source id to the index of
         * the row it came from.
         */
        private Pair<List<DynamicObject>, Map<Object, Integer>> buildWritebackData(MirrorFieldConfig config) {
            // 筛选出能进行回写的数据集合
            ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
            // With no rows there is nothing to build, and empty results are returned at once.
            if (extendedDataEntities.length == 0) {
                return new Pair<>(Collections.emptyList(), Collections.emptyMap());
            }
            List<DynamicObject> targetDataList = new ArrayList<>(extendedDataEntities.length);
            // index counts only the rows kept, so it equals each row's position in targetDataList.
            // E.g. rows 0, 1 and 2 with row 1 skipped give {0→0, 1→2}.
            int index = 0;

            // 定义Target中的DataIndex与ExtendedDataEntity中的DataIndex映射
            Map<Integer, Integer> targetDataIndex2ExtendedDataIndexMap = new HashMap<>(extendedDataEntities.length);
            for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
                // 左关联字段为空或数据已校验失败时，不需要进行回写
                if (this.isWritebackRequired(extendedDataEntity, config)) {
                    targetDataIndex2ExtendedDataIndexMap.put(index, extendedDataEntity.getDataEntityIndex());
                    targetDataList.add(extendedDataEntity.getDataEntity());
                    index++;
                }
            }

            // 构建待回写数据
            LOG.debug("mirrorWritebackBuildData invoke, configItemKey: {}, targetDataCount: {}",
                config.getItemKey(), targetDataList.size());

            // The service's getSourceIdToTargetIndexMap values are used as positions in
            // targetDataList, which is why the position-to-row map is built above.
            MirrorWritebackData writeBackData = mirrorFieldService.buildWritebackData(targetDataList, config);

            // No source data means nothing to validate or save for this config, so empty results
            // are returned.
            if (CollectionUtils.isEmpty(writeBackData.getSourceDataList())) {
                LOG.debug("mirrorWritebackBuildData result empty, configItemKey: {}", config.getItemKey());
                return new Pair<>(Collections.emptyList(), Collections.emptyMap());
            }

            LOG.debug("mirrorWritebackBuildData result, configItemKey: {}, sourceDataCount: {}",
                config.getItemKey(), writeBackData.getSourceDataList().size());

            // 将回写数据的id映射到其来源数据在数据包中的下标
            Map<Object, Integer> sourceId2ExtendedDataIndexMap = new HashMap<>(writeBackData.getSourceIdToTargetIndexMap().size());

            // Converts positions to row indices; e.g. source id 88 at position 1 maps to row 2 in
            // the example above. Positions with no row are left out.
            writeBackData.getSourceIdToTargetIndexMap().forEach((sourceId, targetIndex) -> {
                Integer entityIndex = targetDataIndex2ExtendedDataIndexMap.get(targetIndex);
                if (entityIndex != null) {
                    sourceId2ExtendedDataIndexMap.put(sourceId, entityIndex);
                }
            });

            return new Pair<>(writeBackData.getSourceDataList(), sourceId2ExtendedDataIndexMap);
        }

        /**
         * A row takes part only when its left join field has a value and no earlier validation has
         * marked its index as failed.
         */
        private boolean isWritebackRequired(ExtendedDataEntity dataEntity, MirrorFieldConfig config) {
            if (isEmptyValue(validateContext.getBillEntityType(), config.getLeftJoinField(), dataEntity.getDataEntity())) {
                return false;
            }

            ValidateResultCollection validateResults = this.getValidateContext().getValidateResults();
            if (validateResults != null) {
                // These are the indices that got errors so far, from the duplicate check, from
                // earlier configs or from other validators that already ran.
                Set<Integer> errorDataIndexs = this.getValidateContext().getValidateResults().getErrorDataIndexs();
                if (errorDataIndexs != null && errorDataIndexs.contains(dataEntity.getDataEntityIndex())) {
                    return false;
                }
            }

            return true;
        }

        /**
         * 当产生失败的数据时，移除相应回写数据
         */
        private void removeWritebackDataOfFailedEntities(Map<String, Map<Object, Integer>> configKey2SourceId2EntityIndexMap) {
            // Without validation results or error indices nothing has failed, and the queued lists
            // stay as they are.
            ValidateResultCollection validateResults = this.getValidateContext().getValidateResults();
            if (validateResults == null) {
                return;
            }
            Set<Integer> errorDataIndexs = validateResults.getErrorDataIndexs();
            if (errorDataIndexs == null || errorDataIndexs.isEmpty()) {
                return;
            }

            // 获取并遍历每个回写数据集合
            for (Map.Entry<String, List<DynamicObject>> entry : mirConfigItemId2WritebackDatasMap.entrySet()) {
                String configItemKey = entry.getKey();

                // 获取此config的数据id到数据包中下标的映射
                Map<Object, Integer> sourceId2EntityIndex = configKey2SourceId2EntityIndexMap.get(configItemKey);
                if (sourceId2EntityIndex == null || sourceId2EntityIndex.isEmpty()) {
                    continue;
                }
                // 记录需要移除的数据ID
                Set<Object> sourceIdsToRemove = new HashSet<>();
                // Collects the source ids whose row is in error; e.g. with {88→0, 91→1} and row 0
                // failing, only 88 is removed.
                for (Map.Entry<Object, Integer> sourceMapping : sourceId2EntityIndex.entrySet()) {
                    if (errorDataIndexs.contains(sourceMapping.getValue())) {
                        sourceIdsToRemove.add(sourceMapping.getKey());
                    }
                }

                // 过滤当前回写数据，只保留没有错误的数据
                if (!sourceIdsToRemove.isEmpty()) {
                    // Filters by primary key, so the queued objects' primary keys must equal the
                    // ids used as map keys.
                    List<DynamicObject> filteredList = entry.getValue().stream()
                        .filter(dyn -> !sourceIdsToRemove.contains(dyn.getPkValue()))
                        .collect(Collectors.toList());

                    // The entry is updated in place, so the new list is what
                    // endOperationTransaction will save.
                    LOG.info("mirrorWritebackCleanup removed, configItemKey: {}, removedCount: {}, remainCount: {}",
                        configItemKey, sourceIdsToRemove.size(), filteredList.size());

                    // 更新此config对应的回写集合为过滤后的列表
                    entry.setValue(filteredList);
                }
            }

            // 清理空的回写数据集合，避免保存空操作
            mirConfigItemId2WritebackDatasMap.entrySet().removeIf(e -> e.getValue().isEmpty());
        }

        /**
         * Defers to the entity property's own empty check for this field on the row.
         */
        private boolean isEmptyValue(MainEntityType mainEntityType, String fieldName, DynamicObject dataEntity) {
            return mainEntityType.getProperty(fieldName).isEmpty(dataEntity);
        }
    }
}
