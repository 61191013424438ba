package kd.hr.hbp.business.coordination.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 员工异动协同服务：由协同场景所在应用实现
 */
public interface EmployeeCoordService {

    /**
     * 重新拉取并生成核定单
     *
     * @param billFormId 核定单实体编码
     * @param coordBizObject 协作业务对象编码
     * @param retryIds 需重试拉取的核定单id
     * @param executingIds 处理中的核定单id
     * @return success为是否成功
     */
    Map<String, Object> retryPullAndGenerate(String billFormId, String coordBizObject, List<Long> retryIds,
                                             List<Long> executingIds);

    /**
     * 加载核定单及其调用场景规则的入参
     *
     * @param coordBizObject 协作业务对象编码
     * @param ids 核定单id
     * @return 核定单与其入参
     */
    Map<DynamicObject, Map<String, Object>> getVerBillMap(String coordBizObject, List<Long> ids);
}
