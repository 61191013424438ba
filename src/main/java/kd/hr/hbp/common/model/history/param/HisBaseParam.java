/*
 * Base of the history model service parameters, holding the entity number and the data objects to
 * act on; the create, delete, enable-disable and revise parameters extend it.
 */
package kd.hr.hbp.common.model.history.param;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 历史模型服务参数基类：实体编码与数据
 */
public class HisBaseParam {

    private String entityNumber;
    private List<DynamicObject> dataList;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<DynamicObject> getDataList() {
        return dataList;
    }

    public void setDataList(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }
}
