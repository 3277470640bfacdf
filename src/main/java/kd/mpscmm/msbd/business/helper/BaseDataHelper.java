package kd.mpscmm.msbd.business.helper;

import java.util.Collections;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * 基础资料帮助类
 */
public class BaseDataHelper {

    /**
     * 方法描述：获取组织可用的基础资料过滤条件。
     *
     * @param entityName 基础资料标识
     * @param orgId      组织id
     * @param flag       透传给平台的标记
     * @return 过滤条件
     */
    public static QFilter getBaseDataFilterByOrg(String entityName, Long orgId, boolean flag) {
        // Wraps the single org in a list. The flag goes to the platform unchanged.
        return BaseDataServiceHelper.getBaseDataFilter(entityName, Collections.singletonList(orgId), flag);
    }
}
