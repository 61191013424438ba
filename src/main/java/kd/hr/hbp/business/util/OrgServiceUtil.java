/*
 * Finds the organization in bos_org whose parent_id is 0 through HRBaseServiceHelper and returns
 * its id, or 0 when no such organization exists.
 */
package kd.hr.hbp.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 组织工具类
 */
public class OrgServiceUtil {

    private OrgServiceUtil() {
    }

    /**
     * @return 人力资源根组织（没有上级的组织）id，没有则为0
     */
    public static long getHRRootOrgId() {
        DynamicObject rootOrg = new HRBaseServiceHelper("bos_org").queryOriginalOne("id",
                new QFilter[]{new QFilter("parent_id", "=", 0L)});
        return rootOrg == null ? 0L : rootOrg.getLong("id");
    }
}
