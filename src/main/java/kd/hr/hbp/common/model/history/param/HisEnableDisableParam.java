/*
 * Adds an optional operate date to the base parameters, used as the disable date on which the
 * effective version ends.
 */
package kd.hr.hbp.common.model.history.param;

import java.util.Date;

/**
 * 启用禁用参数
 */
public class HisEnableDisableParam extends HisBaseParam {

    /** 操作日期：禁用时为禁用日期，生效版本在该日截止；为空则不改日期 */
    private Date operateDate;

    public Date getOperateDate() {
        return operateDate;
    }

    public void setOperateDate(Date operateDate) {
        this.operateDate = operateDate;
    }
}
