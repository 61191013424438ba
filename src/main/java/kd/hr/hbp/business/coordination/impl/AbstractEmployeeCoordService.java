/*
 * Adds verification bill operations to the data coordination base: marking bills done with or
 * without pre-checks, unmarking them, marking them failed and confirming them effective. Instances
 * are found through matchService, which passes this class to the parent lookup.
 */
package kd.hr.hbp.business.coordination.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.coordination.api.EmployeeCoordService;

/**
 * 员工异动协同服务基类：核定单的标记、生效与重新生成。结果含successVerifBills、failVerifBills、message
 */
public abstract class AbstractEmployeeCoordService extends AbstractHrDataCoordService implements EmployeeCoordService {

    /**
     * 查找服务该场景和应用的员工异动协同服务
     */
    public static AbstractEmployeeCoordService matchService(String scene, String coordApp) {
        // Passing this class makes the lookup skip a provider for the same scene and app that is
        // not an employee coordination service, and throw if no other provider fits.
        return matchService(scene, coordApp, AbstractEmployeeCoordService.class);
    }

    /** 标记已处理 */
    public abstract Map<String, Object> markVerifBillDone(DynamicObject[] verifBills);

    /** 标记已处理（工作流），不做前置校验 */
    public abstract Map<String, Object> markVerifBillDoneWithoutPre(DynamicObject[] verifBills);

    /** 取消标记已处理 */
    public abstract Map<String, Object> unMarkVerifBillDone(DynamicObject[] verifBills);

    /** 标记处理异常（工作流） */
    public abstract Map<String, Object> markVerifBillFail(DynamicObject[] verifBills);

    /** 确认生效 */
    public abstract Map<String, Object> effectVerifBills(String objectType, List<Long> verifBillIds);
}
