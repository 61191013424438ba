/*
 * Pairs the source rows to write back with a map from each source row's primary key to the index
 * of the target row it came from, both kept as passed.
 */
package kd.hr.hbp.business.service.mirror;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 镜像字段回写数据：待回写的源数据，及源数据id到其来源数据在目标数据集合中下标的映射
 */
public class MirrorWritebackData {

    private final List<DynamicObject> sourceDataList;
    /**
     * Keys are the primary key objects returned by getPkValue on the source rows.
     */
    private final Map<Object, Integer> sourceIdToTargetIndexMap;

    public MirrorWritebackData(List<DynamicObject> sourceDataList, Map<Object, Integer> sourceIdToTargetIndexMap) {
        this.sourceDataList = sourceDataList;
        this.sourceIdToTargetIndexMap = sourceIdToTargetIndexMap;
    }

    public List<DynamicObject> getSourceDataList() {
        return sourceDataList;
    }

    public Map<Object, Integer> getSourceIdToTargetIndexMap() {
        return sourceIdToTargetIndexMap;
    }
}
