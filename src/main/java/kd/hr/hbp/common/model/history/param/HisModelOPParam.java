/*
 * Carries two model operation options: whether saving a version document creates an effective
 * version at once, and the disable date used when a no-interruption-no-overlap model is disabled.
 */
package kd.hr.hbp.common.model.history.param;

import java.util.Date;

/**
 * 模型操作参数
 */
public class HisModelOPParam {

    /** 保存版本单据时直接生成生效版本 */
    private boolean createEffectVersion;
    /** 禁用日期，无中断无重叠模型禁用时使用 */
    private Date disableDate;

    public boolean isCreateEffectVersion() {
        return createEffectVersion;
    }

    public void setCreateEffectVersion(boolean createEffectVersion) {
        this.createEffectVersion = createEffectVersion;
    }

    public Date getDisableDate() {
        return disableDate;
    }

    public void setDisableDate(Date disableDate) {
        this.disableDate = disableDate;
    }
}
