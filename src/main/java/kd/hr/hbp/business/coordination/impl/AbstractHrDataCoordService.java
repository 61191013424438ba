/*
 * Finds the coordination service for a scene and app pair among implementations discovered through
 * java.util.ServiceLoader. Each implementation reports its own scene and app codes, and
 * matchService returns the first one whose codes and type both match.
 */
package kd.hr.hbp.business.coordination.impl;

import java.util.ServiceLoader;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 人力数据协同服务基类：各应用按协同场景和协同应用提供实现（java.util.ServiceLoader注册）
 */
public abstract class AbstractHrDataCoordService {

    /**
     * @return 服务的协同场景编码
     */
    public abstract String getScene();

    /**
     * @return 服务的协同应用编码
     */
    public abstract String getCoordApp();

    /**
     * 查找服务该场景和应用的协同服务
     */
    public static <T> T matchService(String scene, String coordApp, Class<T> serviceClass) {
        // A new ServiceLoader is created on each call, so providers are found and instantiated
        // afresh rather than cached here.
        for (AbstractHrDataCoordService service : ServiceLoader.load(AbstractHrDataCoordService.class)) {
            if (HRStringUtils.equals(scene, service.getScene()) && HRStringUtils.equals(coordApp, service.getCoordApp())
                    && serviceClass.isInstance(service)) {
                return serviceClass.cast(service);
            }
        }
        // Reached when no provider matches, including when none is registered at all.
        throw new KDBizException(ResManager.loadKDString("协同场景%1$s未在应用%2$s中找到协同服务。",
                "AbstractHrDataCoordService_0", "hrmp-hbp-business", scene, coordApp));
    }
}
