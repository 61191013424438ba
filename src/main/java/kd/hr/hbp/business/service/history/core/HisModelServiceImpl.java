/*
 * Keeps a business object and its versions in step inside one entity. Each public operation walks
 * the incoming data list, loads related rows through helper and saves them directly. Where
 * business objects and versions are treated differently, isVersion decides which path a row takes.
 * A row that fails a check is added to the return data with a message keyed by its id, and the
 * loop goes on. The line flag turns on effective date checks and chained end dates, and copy keeps
 * a business object and its effecting version equal while each row keeps its own id and current
 * flag.
 */
package kd.hr.hbp.business.service.history.core;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.history.util.HisModelCommonUtil;
import kd.hr.hbp.business.service.timeline.util.TimeLineServiceUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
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
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.hr.hbp.common.model.history.param.HisReviseReturnData;

/**
 * 历史模型服务实现：业务对象为iscurrentversion为true、boid为自身id的数据，
 * 其版本为同一实体中boid为业务对象id、iscurrentversion为false的数据。
 * 无中断无重叠模型的版本首尾相接：新版本生效时，原生效版本在新版本生效日期的前一天截止。
 */
public class HisModelServiceImpl implements IHisModelService, HisModelConstants {

    private final HRBaseServiceHelper helper;
    /**
     * True only for the no interruption, no overlap model. It gates checkBsed, the open end date
     * in markEffecting and the day-before cut-off in effectVersion.
     */
    private final boolean line;

    public HisModelServiceImpl(String entityNumber, HisModelEntityConfig hisModelEntityConfig) {
        this.helper = new HRBaseServiceHelper(entityNumber);
        this.line = hisModelEntityConfig.getModelType() == HisModelTypeEnum.NO_INTERRUPTION_NO_OVERLAP;
    }

    @Override
    public HisCreateVersionReturnData createDataVersions(HisCreateVersionParam param) {
        HisCreateVersionReturnData returnData = new HisCreateVersionReturnData();
        for (DynamicObject data : param.getDataList()) {
            // A row with a nonzero boid and a false current flag is a version being put into
            // effect. Anything else, including a new row whose boid is 0, is effected as a
            // business object for the first time.
            if (isVersion(data)) {
                effectVersion(data, returnData);
            } else {
                effectBo(data, returnData);
            }
        }
        return returnData;
    }

    /**
     * 业务对象首次生效：按业务对象生成其第一个生效版本
     */
    private void effectBo(DynamicObject bo, HisBaseReturnData returnData) {
        // A business object that already has an effecting version is rejected. Otherwise only the
        // date rule applies, with no current version to compare against, so in line mode just a
        // filled effective date is needed.
        String error = HisModelCommonUtil.isBoEffected(bo)
                ? loadString("业务对象已生效。", "HisModelServiceImpl_0") : checkBsed(bo, null);
        if (error != null) {
            fail(returnData, bo, error);
            return;
        }
        // Relies on the business object already carrying its id, because that id becomes both its
        // own boid and, through copy, the version's boid.
        long boId = bo.getLong("id");
        bo.set(FIELD_ISCURRENTVERSION, Boolean.TRUE);
        bo.set(FIELD_BOID, boId);
        // Marking before copying lets the new version inherit the effecting status, the boid and,
        // in line mode, the open end date.
        markEffecting(bo);
        // 版本不复制iscurrentversion，保持为false
        DynamicObject version = helper.generateEmptyDynamicObject();
        copy(bo, version);
        helper.save(new DynamicObject[]{bo, version});
        // The version's id is read only after save, because save assigns primary keys to new data.
        returnData.getVersionChangeInfo().put(boId, version.getLong("id"));
        returnData.getAttachInfoList().add(new HisModelAttachInfo(boId, version.getLong("id"), null));
    }

    /**
     * 版本单据生效：原生效版本失效，业务对象与新版本一致
     */
    private void effectVersion(DynamicObject version, HisBaseReturnData returnData) {
        long boId = version.getLong(FIELD_BOID);
        DynamicObject bo = loadBo(boId);
        // The version itself is excluded, so putting an already effecting version into effect
        // again does not compare it with itself.
        DynamicObject current = loadEffectingVersion(boId, version.getLong("id"));
        String error = bo == null ? boNotExist(boId) : checkBsed(version, current);
        if (error != null) {
            fail(returnData, version, error);
            return;
        }
        if (current != null) {
            // The old version is expired and saved before the new one is marked, so only the new
            // version is effecting afterwards.
            current.set(FIELD_DATASTATUS, HisModelDataStatusEnum.EXPIRED.getStatus());
            if (line) {
                // The old version ends one calendar day before the new one starts: a start on the
                // 1st of a month gives the last day of the previous month, because Calendar rolls
                // the month back.
                Calendar dayBefore = Calendar.getInstance();
                dayBefore.setTime(version.getDate(FIELD_BSED));
                dayBefore.add(Calendar.DAY_OF_MONTH, -1);
                current.set(FIELD_BSLED, dayBefore.getTime());
            }
            helper.save(new DynamicObject[]{current});
        }
        markEffecting(version);
        // Copying from the version keeps the business object's id and its true current flag, so it
        // stays the current row while taking every other value, entries included.
        copy(version, bo);
        helper.save(new DynamicObject[]{version, bo});
        returnData.getVersionChangeInfo().put(boId, version.getLong("id"));
        returnData.getAttachInfoList().add(new HisModelAttachInfo(version.getLong("id"), boId, null));
    }

    /**
     * 无中断无重叠模型：生效日期必填，且须晚于当前生效版本的生效日期
     */
    private String checkBsed(DynamicObject data, DynamicObject current) {
        if (!line) {
            return null;
        }
        Date bsed = data.getDate(FIELD_BSED);
        if (bsed == null) {
            return loadString("请填写生效日期。", "HisModelServiceImpl_1");
        }
        // Equal dates fail too, because after is strict: a version starting on the same day as the
        // current one is rejected.
        if (current != null && !bsed.after(current.getDate(FIELD_BSED))) {
            return String.format(Locale.ROOT, loadString("生效日期须晚于当前生效版本的生效日期%s。", "HisModelServiceImpl_2"),
                    formatDate(current.getDate(FIELD_BSED)));
        }
        return null;
    }

    private void markEffecting(DynamicObject data) {
        data.set(FIELD_DATASTATUS, HisModelDataStatusEnum.EFFECTING.getStatus());
        // The status field is optional on the entity; when it is absent, only the history data
        // status changes.
        if (data.getDataEntityType().getProperty(FIELD_STATUS) != null) {
            data.set(FIELD_STATUS, "C");
        }
        if (line) {
            data.set(FIELD_BSLED, TimeLineServiceUtil.getMaxEffEndDate());
        }
    }

    @Override
    public HisCreateVersionReturnData createTempVersions(HisCreateVersionParam param) {
        HisCreateVersionReturnData returnData = new HisCreateVersionReturnData();
        // A row only needs an existing business object behind its boid. It is saved as a temporary
        // version with no date check and no sync to the business object.
        for (DynamicObject data : param.getDataList()) {
            long boId = data.getLong(FIELD_BOID);
            if (loadBo(boId) == null) {
                fail(returnData, data, boNotExist(boId));
                continue;
            }
            data.set(FIELD_DATASTATUS, HisModelDataStatusEnum.TEMP.getStatus());
            helper.save(new DynamicObject[]{data});
        }
        return returnData;
    }

    @Override
    public HisEnableDisableReturnData enableBo(HisEnableDisableParam param) {
        return changeEnable(param, "1");
    }

    @Override
    public HisEnableDisableReturnData disableBo(HisEnableDisableParam param) {
        return changeEnable(param, "0");
    }

    /**
     * 业务对象及其生效版本改为该启用状态；有操作日期时二者在该日截止
     */
    private HisEnableDisableReturnData changeEnable(HisEnableDisableParam param, String enable) {
        HisEnableDisableReturnData returnData = new HisEnableDisableReturnData();
        Date operateDate = param.getOperateDate();
        for (DynamicObject bo : param.getDataList()) {
            // The boid is used so that a business object, whose boid is its own id, finds its
            // effecting version; 0 is passed because there is no row to exclude.
            DynamicObject current = loadEffectingVersion(bo.getLong(FIELD_BOID), 0L);
            // An operate date before the current version's start fails, but one on the same day is
            // allowed. Without an operate date, no date check is made and no end date is set.
            if (operateDate != null && current != null && operateDate.before(current.getDate(FIELD_BSED))) {
                fail(returnData, bo, String.format(Locale.ROOT, loadString("操作日期不能早于当前生效版本的生效日期%s。",
                        "HisModelServiceImpl_3"), formatDate(current.getDate(FIELD_BSED))));
                continue;
            }
            DynamicObject[] rows = current == null ? new DynamicObject[]{bo} : new DynamicObject[]{bo, current};
            for (DynamicObject row : rows) {
                row.set(FIELD_ENABLE, enable);
                if (operateDate != null) {
                    row.set(FIELD_BSLED, operateDate);
                }
            }
            helper.save(rows);
        }
        return returnData;
    }

    @Override
    public HisBaseReturnData deleteBo(HisDeleteParam param) {
        HisBaseReturnData returnData = new HisBaseReturnData();
        for (DynamicObject data : param.getDataList()) {
            boolean version = isVersion(data);
            // Only effecting versions are protected; temporary or expired versions, and business
            // objects themselves, may be deleted.
            if (version && isEffecting(data)) {
                fail(returnData, data, loadString("生效中的版本不能单独删除。", "HisModelServiceImpl_4"));
                continue;
            }
            // 业务对象连同其版本一起删除
            helper.deleteByFilter(new QFilter[]{new QFilter(version ? "id" : FIELD_BOID, "=", data.getLong("id"))});
        }
        return returnData;
    }

    @Override
    public HisReviseReturnData reviseVersions(HisReviseParam param) {
        HisReviseReturnData returnData = new HisReviseReturnData();
        Object logInfo = param.getCusParams().get("attachmentPanelLogInfo");
        for (DynamicObject data : param.getDataList()) {
            // 业务对象与其生效版本互相同步
            DynamicObject target = null;
            // A business object syncs into its effecting version, and an effecting version syncs
            // into its business object. Temporary or expired versions are saved with no sync.
            if (!isVersion(data)) {
                target = loadEffectingVersion(data.getLong("id"), 0L);
            } else if (isEffecting(data)) {
                target = loadBo(data.getLong(FIELD_BOID));
            }
            helper.save(new DynamicObject[]{data});
            if (target != null) {
                copy(data, target);
                helper.save(new DynamicObject[]{target});
                returnData.getAttachInfoList().add(new HisModelAttachInfo(data.getLong("id"), target.getLong("id"),
                        logInfo == null ? null : logInfo.toString()));
            }
        }
        return returnData;
    }

    private static boolean isVersion(DynamicObject data) {
        // Example: a row with boid 7 and a false current flag is a version. A business object
        // after effectBo has a boid equal to its id but a true current flag, so it is not a
        // version.
        return data.getLong(FIELD_BOID) != 0 && !data.getBoolean(FIELD_ISCURRENTVERSION);
    }

    private static boolean isEffecting(DynamicObject data) {
        return HisModelDataStatusEnum.EFFECTING.getStatus().equals(data.getString(FIELD_DATASTATUS));
    }

    /**
     * Only a row with this id that is also flagged current counts, so passing a version id yields
     * null.
     */
    private DynamicObject loadBo(long boId) {
        return loadFirst(new QFilter("id", "=", boId).and(FIELD_ISCURRENTVERSION, "=", Boolean.TRUE));
    }

    private DynamicObject loadEffectingVersion(long boId, long excludeId) {
        QFilter filter = new QFilter(FIELD_BOID, "=", boId).and(FIELD_ISCURRENTVERSION, "=", Boolean.FALSE)
                .and(FIELD_DATASTATUS, "=", HisModelDataStatusEnum.EFFECTING.getStatus()).and("id", "!=", excludeId);
        return loadFirst(filter);
    }

    /**
     * 加载满足条件的第一条完整数据（其字段会被读取、修改后保存），没有则返回null
     */
    private DynamicObject loadFirst(QFilter filter) {
        DynamicObject[] rows = helper.loadDynamicObjectArray(new QFilter[]{filter});
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * 复制除id与iscurrentversion外的所有字段，分录行作为新行复制
     */
    private static void copy(DynamicObject source, DynamicObject target) {
        // Target entry rows are cleared, and each source row is copied into a new row. The copy
        // recurses so nested entries follow, and copied rows do not take the source rows' ids.
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                source.getDynamicObjectCollection(name).forEach(row -> copy(row, rows.addNew()));
            } else if (!"id".equals(name) && !FIELD_ISCURRENTVERSION.equals(name)) {
                target.setRawValue(name, source.getRawValue(name));
            }
        }
    }

    /**
     * Failures are keyed by id: two failing rows with the same id both stay in failDataList, but
     * failMsg keeps only the later message.
     */
    private static void fail(HisBaseReturnData returnData, DynamicObject data, String message) {
        returnData.getFailDataList().add(data);
        returnData.getFailMsg().put(data.getLong("id"), message);
    }

    private static String boNotExist(long boId) {
        return String.format(Locale.ROOT, loadString("业务对象%s不存在。", "HisModelServiceImpl_5"), boId);
    }

    private static String formatDate(Date date) {
        // A new formatter is created on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(date);
    }

    private static String loadString(String text, String resourceId) {
        return ResManager.loadKDString(text, resourceId, "hrmp-hbp-business", new Object[0]);
    }
}
