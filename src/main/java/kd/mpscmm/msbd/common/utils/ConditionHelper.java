/*
 * Builds a platform filter from a condition's filter part, resolved against the named entity's
 * cached metadata; buildFilter runs before return, so callers get a ready builder.
 */
package kd.mpscmm.msbd.common.utils;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterBuilder;

/**
 * 条件公式帮助类
 */
public class ConditionHelper {

    /**
     * 方法描述：按实体类型构建条件公式中的过滤条件。
     *
     * @param entityName 实体标识
     * @param condition  条件公式
     * @return 已构建的过滤条件
     */
    public static FilterBuilder buildFilter(String entityName, CRCondition condition) {
        FilterBuilder filterBuilder = new FilterBuilder(EntityMetadataCache.getDataEntityType(entityName), condition.getFilterCondition());
        filterBuilder.buildFilter();
        return filterBuilder;
    }
}
