/*
 * Holds the shared logic that turns platform operations on history-model entities into calls on an
 * IHisModelService. Each operation first reads the data entities from the transaction args. It
 * then sorts or filters them by status ("C"), enable value ("10"), current-version flag and boid,
 * and sends the chosen ones to one service call. Every service result that carries attachment info
 * is serialized into the shared OperateOption under "hisModelAttachmentInfo". Save separates
 * first-time saves from revisions, and first-time saves are further split into business objects
 * and version bills. Subclasses must supply disable.
 */
package kd.hr.hbp.opplugin.web.history.handler;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.service.history.core.HisModelServiceFactory;
import kd.hr.hbp.business.service.history.core.IHisModelService;
import kd.hr.hbp.business.service.history.util.HisModelCommonUtil;
import kd.hr.hbp.business.service.timeline.util.TimeLineServiceUtil;
import kd.hr.hbp.common.constants.history.HisModelConstants;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.constants.history.HisModelTypeEnum;
import kd.hr.hbp.common.model.history.HisModelAttachInfo;
import kd.hr.hbp.common.model.history.HisModelEntityConfig;
import kd.hr.hbp.common.model.history.param.HisBaseReturnData;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.model.history.param.HisDeleteParam;
import kd.hr.hbp.common.model.history.param.HisEnableDisableParam;
import kd.hr.hbp.common.model.history.param.HisEnableDisableReturnData;
import kd.hr.hbp.common.model.history.param.HisModelOPParam;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.hr.hbp.common.model.history.param.HisReviseReturnData;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkInternal;

/**
 * 模型操作处理接口类
 */
@SdkInternal
public abstract class IHisModelOPHandler implements HisModelConstants {

    /**
     * The entity number is passed unchanged into every service parameter built by this class.
     */
    protected final String entityNumber;
    protected final HisModelEntityConfig hisModelEntityConfig;
    /**
     * The model service is picked once in the constructor and shared by every operation this
     * handler runs.
     */
    protected final IHisModelService hisModelService;
    protected final HisModelOPParam hisModelOPParam;
    /**
     * The option is read for flags ("effectImmediate", "attachmentPanelLogInfo") and written with
     * attachment info. One handler therefore reads and writes one operation's option.
     */
    protected final OperateOption option;

    public IHisModelOPHandler(String entityNumber, HisModelEntityConfig hisModelEntityConfig, HisModelOPParam hisModelOPParam, OperateOption option) {
        this.hisModelEntityConfig = hisModelEntityConfig;
        this.entityNumber = entityNumber;
        this.hisModelService = HisModelServiceFactory.getServiceForOP(entityNumber, hisModelEntityConfig);
        // A null parameter is replaced by a default HisModelOPParam, so later calls such as
        // isCreateEffectVersion or getDisableDate need no null check.
        if (hisModelOPParam == null) {
            this.hisModelOPParam = new HisModelOPParam();
        } else {
            this.hisModelOPParam = hisModelOPParam;
        }
        this.option = option;
    }

    /**
     * 保存操作
     *
     * @param args 操作事务参数
     * @return 返回数据
     */
    public HisBaseReturnData save(BeginOperationTransactionArgs args) {
        // 保存操作，需要区分保存与更正
        DynamicObject[] dataEntities = args.getDataEntities();

        List<DynamicObject> saveDys = Lists.newArrayListWithExpectedSize(dataEntities.length);
        List<DynamicObject> reviseDys = Lists.newArrayListWithExpectedSize(dataEntities.length);
        // Each entity goes into exactly one list. A current-version entity counts as a revision
        // once HisModelCommonUtil reports it as effective. A version bill counts as a revision
        // only if it came from the database and its datastatus is not TEMP. A new bill, or a saved
        // bill still in TEMP, goes down the save path.
        for (DynamicObject dataEntity : dataEntities) {
            boolean isRevise;
            if (dataEntity.getBoolean("iscurrentversion")) {
                // 业务对象，判断是否生效，生效则是更正，否则走保存流程
                isRevise = HisModelCommonUtil.isBoEffected(dataEntity);
            } else {
                // 版本单据，判断是否已保存过，保存过则为更正，且数据状态不是暂存
                isRevise = dataEntity.getDataEntityState().getFromDatabase() && !HRStringUtils.equals(dataEntity.getString("datastatus"), HisModelDataStatusEnum.TEMP.getStatus());
            }
            if (isRevise) {
                reviseDys.add(dataEntity);
            } else {
                saveDys.add(dataEntity);
            }
        }

        // Save runs before revise. The revise result is added to the save result, so the returned
        // data and the option's attachment info hold both paths' failures, version changes and
        // attachments.
        HisBaseReturnData returnData = new HisBaseReturnData();
        if (!saveDys.isEmpty()) {
            returnData = doSave(saveDys.toArray(new DynamicObject[0]), args);
        }
        if (!reviseDys.isEmpty()) {
            HisBaseReturnData reviseData = doRevise(reviseDys.toArray(new DynamicObject[0]));
            returnData.getFailDataList().addAll(reviseData.getFailDataList());
            returnData.getFailMsg().putAll(reviseData.getFailMsg());
            returnData.getVersionChangeInfo().putAll(reviseData.getVersionChangeInfo());
            returnData.getAttachInfoList().addAll(reviseData.getAttachInfoList());
            setAttachmentToOption(returnData.getAttachInfoList(), option);
        }
        return returnData;
    }

    private HisBaseReturnData doSave(DynamicObject[] dataEntities, BeginOperationTransactionArgs args) {
        // 区分业务对象与版本单据分别保存
        List<DynamicObject> boDataList = Lists.newArrayListWithExpectedSize(dataEntities.length);
        List<DynamicObject> versionDataList = Lists.newArrayListWithExpectedSize(dataEntities.length);
        // 1.先分组，分别调用保存
        for (DynamicObject dataEntity : dataEntities) {
            // 已有boid且非当前版本的为版本单据，其余为业务对象
            if (dataEntity.getLong("boid") != 0 && !dataEntity.getBoolean("iscurrentversion")) {
                versionDataList.add(dataEntity);
            } else {
                boDataList.add(dataEntity);
            }
        }

        HisBaseReturnData finalReturnData = new HisBaseReturnData();
        // 业务对象处理
        if (!boDataList.isEmpty()) {
            // 2.状态为C且启用状态不为10的业务对象，需要生成版本
            List<DynamicObject> effectBoList = Lists.newArrayListWithExpectedSize(boDataList.size());
            for (DynamicObject boDy : boDataList) {
                // A business object that is not in status "C", or whose enable value is "10", gets
                // no version from the service. Here it is only marked as its own current version,
                // with boid set to its own id.
                if (!HisModelCommonUtil.safeGetStatus(boDy).equals("C") || HisModelCommonUtil.safeGetEnable(boDy).equals("10")) {
                    boDy.set("iscurrentversion", Boolean.TRUE);
                    boDy.set("boid", boDy.getLong("id"));
                    // 无中断无重叠模型，设置生效截止日期为最大生效截止日期
                    if (hisModelEntityConfig.getModelType() == HisModelTypeEnum.NO_INTERRUPTION_NO_OVERLAP) {
                        // Under the no-interruption, no-overlap model, the effective end date
                        // (bsled) starts at the maximum allowed value, so the single record covers
                        // everything from its start onward.
                        boDy.set("bsled", TimeLineServiceUtil.getMaxEffEndDate());
                    }
                } else {
                    // These are status-"C" objects whose enable value is not "10". Only they go to
                    // createDataVersions.
                    effectBoList.add(boDy);
                }
            }

            // 3.调用公共服务，新增版本+保存业务对象
            if (!effectBoList.isEmpty()) {
                HisCreateVersionParam param = new HisCreateVersionParam();
                param.setEntityNumber(entityNumber);
                param.setDataList(effectBoList);
                HisCreateVersionReturnData returnData = hisModelService.createDataVersions(param);
                // 设置附件字段值
                setAttachmentToOption(returnData.getAttachInfoList(), option);
                finalReturnData.getAttachInfoList().addAll(returnData.getAttachInfoList());
                finalReturnData.getFailDataList().addAll(returnData.getFailDataList());
                finalReturnData.getFailMsg().putAll(returnData.getFailMsg());
                // Version change info is taken only from the business-object path. The
                // version-bill path below adds only failures.
                finalReturnData.setVersionChangeInfo(returnData.getVersionChangeInfo());
            }
        }
        if (!versionDataList.isEmpty()) {
            // The option variable defaults to "false". Only the exact string "true" turns it on.
            String effectImmediate = option.getVariableValue("effectImmediate", "false");
            HisCreateVersionReturnData returnData;
            // Either flag makes the bills effective versions. Otherwise they are stored as
            // temporary versions through createTempVersions.
            if (hisModelOPParam.isCreateEffectVersion() || effectImmediate.equals("true")) {
                HisCreateVersionParam param = new HisCreateVersionParam();
                param.setEntityNumber(entityNumber);
                param.setDataList(versionDataList);
                returnData = hisModelService.createDataVersions(param);
            } else {
                HisCreateVersionParam param = new HisCreateVersionParam();
                param.setEntityNumber(entityNumber);
                param.setDataList(versionDataList);
                returnData = hisModelService.createTempVersions(param);
            }
            // Failures from both paths collect into one result, so a caller sees every failed
            // entity in a single fail list and message map.
            finalReturnData.getFailDataList().addAll(returnData.getFailDataList());
            finalReturnData.getFailMsg().putAll(returnData.getFailMsg());
        }
        return finalReturnData;
    }

    /**
     * 确认变更操作
     *
     * @param args 操作事务参数
     * @return 返回数据
     */
    public HisBaseReturnData confirmChange(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        HisCreateVersionParam param = new HisCreateVersionParam();
        param.setEntityNumber(entityNumber);
        // Every entity is sent with no status filter, unlike audit and enable.
        param.setDataList(Arrays.stream(dataEntities).collect(Collectors.toList()));
        HisCreateVersionReturnData returnData = hisModelService.createDataVersions(param);
        // 设置附件字段值
        setAttachmentToOption(returnData.getAttachInfoList(), option);
        return returnData;
    }

    /**
     * 审核操作
     *
     * @param args 操作事务参数
     * @return 返回数据
     */
    public HisBaseReturnData audit(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        List<DynamicObject> effectDys = Lists.newArrayListWithExpectedSize(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            String enable = HisModelCommonUtil.safeGetEnable(dataEntity);
            // Entities whose enable value is "10" are left out of version creation. All others,
            // including those with a null or empty enable value, are sent.
            if (!HRStringUtils.equals(enable, "10")) {
                effectDys.add(dataEntity);
            }
        }

        HisCreateVersionReturnData returnData = new HisCreateVersionReturnData();
        if (!effectDys.isEmpty()) {
            HisCreateVersionParam param = new HisCreateVersionParam();
            param.setEntityNumber(entityNumber);
            param.setDataList(effectDys);
            returnData = hisModelService.createDataVersions(param);
            // 设置附件字段值
            setAttachmentToOption(returnData.getAttachInfoList(), option);
        }
        return returnData;
    }

    /**
     * 禁用操作
     *
     * @param args 操作事务参数
     * @return 返回数据
     */
    public abstract HisBaseReturnData disable(BeginOperationTransactionArgs args);

    /**
     * 启用操作
     *
     * @param args 操作事务参数
     * @return 返回数据
     */
    public HisBaseReturnData enable(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        List<DynamicObject> enableDys = Lists.newArrayListWithExpectedSize(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            String status = HisModelCommonUtil.safeGetStatus(dataEntity);
            if (HRStringUtils.equals(status, "C")) {
                enableDys.add(dataEntity);
            }
        }
        HisEnableDisableReturnData returnData = new HisEnableDisableReturnData();
        if (!enableDys.isEmpty()) {
            HisEnableDisableParam param = new HisEnableDisableParam();
            param.setEntityNumber(entityNumber);
            param.setDataList(enableDys);
            // Only status-"C" entities are enabled. The other entities are left untouched and
            // produce no failure entry.
            returnData = hisModelService.enableBo(param);
            // 设置附件字段值
            setAttachmentToOption(returnData.getAttachInfoList(), option);
        }
        return returnData;
    }

    /**
     * 删除操作
     *
     * @param args 操作事务参数
     * @return 返回数据
     */
    public HisBaseReturnData delete(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        HisDeleteParam param = new HisDeleteParam();
        param.setEntityNumber(entityNumber);
        // All entities are passed to deleteBo with no filtering, and no attachment info is written
        // to the option.
        param.setDataList(Arrays.stream(dataEntities).collect(Collectors.toList()));
        return hisModelService.deleteBo(param);
    }

    /**
     * 修订/更正操作
     *
     * @param args 操作事务参数
     * @return 返回数据
     */
    public HisBaseReturnData revise(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Unlike save, every entity here is treated as a revision with no classification.
        return doRevise(dataEntities);
    }

    private HisBaseReturnData doRevise(DynamicObject[] dataEntities) {
        HisReviseParam param = new HisReviseParam();
        param.setEntityNumber(entityNumber);
        param.setDataList(Arrays.stream(dataEntities).collect(Collectors.toList()));

        String attachmentPanelLogInfo = "";
        // The log info is forwarded only when the option contains the variable and its value is
        // non-empty. Otherwise cusParams stays as the service parameter provides it.
        if (option.containsVariable("attachmentPanelLogInfo")) {
            attachmentPanelLogInfo = option.getVariableValue("attachmentPanelLogInfo");
        }
        if (HRStringUtils.isNotEmpty(attachmentPanelLogInfo)) {
            Map<String, Object> cusParams = param.getCusParams();
            cusParams.put("attachmentPanelLogInfo", attachmentPanelLogInfo);
            // The map is set back after the put so the parameter holds the updated custom params
            // whatever getCusParams returned.
            param.setCusParams(cusParams);
        }

        HisReviseReturnData hisReviseReturnData = hisModelService.reviseVersions(param);
        // 设置附件字段值
        setAttachmentToOption(hisReviseReturnData.getAttachInfoList(), option);
        return hisReviseReturnData;
    }

    /**
     * 设置附件字段值
     *
     * @param hisModelAttachInfoList 附件信息
     * @param option 参数
     */
    public void setAttachmentToOption(List<HisModelAttachInfo> hisModelAttachInfoList, OperateOption option) {
        // A null or empty list leaves the option unchanged, so any attachment info written by an
        // earlier call in the same operation is kept. A non-empty list replaces the stored JSON.
        if (hisModelAttachInfoList == null || hisModelAttachInfoList.isEmpty()) {
            return;
        }
        option.setVariableValue("hisModelAttachmentInfo", SerializationUtils.toJsonString(hisModelAttachInfoList));
    }
}
