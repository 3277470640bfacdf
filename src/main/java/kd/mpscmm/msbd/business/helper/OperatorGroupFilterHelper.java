/*
 * Builds QFilter conditions that limit query results by operator-group isolation. The getQFilter
 * overloads resolve the orgs the user may see and load each org's app parameters. They keep the
 * orgs whose isolation flag is true, then build a filter that lets through rows of other orgs and
 * rows of isolated orgs whose group is one of the user's. getQFilterForShare and
 * getOperatorGroupByUserForAll instead use getOperatorGroupByUser, which splits the user's
 * memberships into whole groups and single entry ids. Org and group lookups go through a static
 * cache shared by every call. No permitted org gives the never-true filter "1 != 1"; missing
 * parameters or no isolated org give the always-true "1 = 1".
 */
package kd.mpscmm.msbd.business.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.mpscmm.msbd.common.enums.EnableStatusEnum;
import kd.mpscmm.msbd.common.utils.CommonUtils;

/**
 * 业务组过滤条件帮助类
 */
public class OperatorGroupFilterHelper {

    /**
     * Shared by all calls and threads; keys join user id, form or org id and view or group type,
     * and entries are written with a timeout of 60 * 60, so permission changes may not show until
     * an entry expires.
     */
    private static IAppCache cache = AppCache.get("msbd_operator");
    /**
     * The check uses ">", so the exception fires when the 501st isolated org is collected, not at
     * 500.
     */
    private static final int MAX_ISOLATE_ORG = 500;

    private static final Log log = LogFactory.getLog(OperatorGroupFilterHelper.class);

    /**
     * 方法描述：获取用户确定权限下的业务组过滤条件。
     *
     * @param appId           应用id
     * @param entityId        对象标识
     * @param appParamerKey   业务组隔离启用参数标识
     * @param operGrpType     业务组类型
     * @param viewType        视图id
     * @param userId          用户id
     * @return
     */
    public static QFilter getQFilter(String appId, String entityId, String appParamerKey, String operGrpType, String viewType, Long userId) {

        List<Long> orgs = getHasPermissionOrgs(entityId, viewType, userId);
        // 没有组织权限，不返回任何数据
        if (orgs == null || orgs.isEmpty()) {
            // "1 != 1" matches no row, so a user without org permission gets an empty result
            // instead of an unfiltered one.
            return new QFilter("1", "!=", 1);
        }
        // Passing the resolved orgs on means the eight-argument overload does not repeat the
        // permission lookup.
        return getQFilter(appId, entityId, appParamerKey, operGrpType, viewType, userId, orgs);
    }

    /**
     * 方法描述：获取用户确定权限下的业务组过滤条件。
     *
     * @param appId           应用id
     * @param entityId        对象标识
     * @param appParamerKey   业务组隔离启用参数标识
     * @param operGrpType     业务组类型
     * @param viewType        视图id
     * @param userId          用户id
     * @param operatorgroupKey 业务组字段key
     * @return
     */
    public static QFilter getQFilter(String appId, String entityId, String appParamerKey, String operGrpType, String viewType, Long userId, String operatorgroupKey) {

        List<Long> orgs = getHasPermissionOrgs(entityId, viewType, userId);
        // 没有组织权限，不返回任何数据
        if (orgs == null || orgs.isEmpty()) {
            return new QFilter("1", "!=", 1);
        }
        return getQFilter(appId, entityId, appParamerKey, operGrpType, viewType, userId, orgs, operatorgroupKey);
    }

    /**
     * 方法描述：获取用户确定权限下的业务组过滤条件。
     *
     * @param appId           应用id
     * @param entityId        对象标识
     * @param appParamerKey   业务组隔离启用参数标识
     * @param operGrpType     业务组类型
     * @param viewType        视图id
     * @param userId          用户id
     * @param orgs            组织id集合
     * @return
     */
    public static QFilter getQFilter(String appId, String entityId, String appParamerKey, String operGrpType, String viewType, Long userId, List<Long> orgs) {
        // Uses "operatorgroup" as the group field key when the caller does not name one.
        return getQFilter(appId, entityId, appParamerKey, operGrpType, viewType, userId, orgs, "operatorgroup");
    }

    /**
     * 方法描述： 获取用户确定权限下的业务组过滤条件。
     *
     * @param appId    应用id
     * @param entityId 对象标识
     * @param appParamerKey 业务组隔离启用参数标识
     * @param operGrpType 业务组类型
     * @param viewType 视图id
     * @param userId   用户id
     * @param orgs     组织id集合
     * @param operatorgroupKey 业务组字段key
     * @return
     */
    public static QFilter getQFilter(String appId, String entityId, String appParamerKey, String operGrpType, String viewType, Long userId, List<Long> orgs, String operatorgroupKey) {
        // 所有过滤条件
        QFilter qFilter = null;
        long start = System.currentTimeMillis();
        log.info("开始进行业务组隔离相关逻辑，准备查询用户有权限的组织，nowTime:" + start);
        // A null or empty org list from the caller is treated as "not given" and replaced by the
        // user's permitted orgs.
        if (orgs == null || orgs.isEmpty()) {
            orgs = getHasPermissionOrgs(entityId, viewType, userId);
            // 没有组织权限，不返回任何数据
            if (orgs == null || orgs.isEmpty()) {
                return new QFilter("1", "!=", 1);
            }
        }
        log.info("查询组织完毕，组织数：" + orgs.size() + "，准备查询组织的系统参数，nowTime:" + System.currentTimeMillis() + "，目前耗时：" +
                (System.currentTimeMillis() - start) + "ms");
        AppParam appParamer = new AppParam(appId, viewType, null, 0);
        Map<String, Map<String, Object>> appParams = null;
        try {
            // The result is looked up below by the org id as a string; any exception here, such as
            // parameters never initialised, switches filtering off rather than failing the query.
            appParams = SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(appParamer, orgs);
        } catch (Exception e) {
            // 业务组隔离参数未初始化，缓存中没值，直接不过滤
            return new QFilter("1", "=", 1);
        }
        if (appParams == null || appParams.isEmpty()) {
            // 业务组隔离参数未初始化，不过滤
            return new QFilter("1", "=", 1);
        }
        log.info("查询组织的系统参数完毕，准备循环获取所有隔离的组织，nowTime:" + System.currentTimeMillis() + "，目前耗时：" + (System.currentTimeMillis() - start)
                + "ms");
        // 过滤存在的业务组隔离启用的组织
        List<Long> isolatedOrgs = new ArrayList<>(8);
        for (Long orgId : orgs) {
            // An org with no parameter entry is skipped, so it counts as not isolated and its rows
            // stay visible through the "not in" clause.
            Map<String, Object> appParam = appParams.get(String.valueOf(orgId));
            if (appParam == null) {
                continue;
            }
            Object operatorGroupIsolate = appParam.get(appParamerKey);
            // Only a real Boolean true counts; a null, a String "true" or any other type leaves
            // the org not isolated.
            if (operatorGroupIsolate instanceof Boolean) {
                if ((boolean) operatorGroupIsolate) {
                    // 启用业务组隔离
                    isolatedOrgs.add(orgId);
                }
            }
            // The check sits inside the loop, so an oversized set fails before any per-org group
            // query is run.
            if (isolatedOrgs.size() > MAX_ISOLATE_ORG) {
                throw new KDBizException(
                        ResManager.loadKDString("启用业务组隔离的组织数过多，将不进行业务组过滤。如需使用业务组过滤，请减少启用业务组隔离的组织。",
                        "GrpFilterHelper_0", "mpscmm-msbd-common"));
            }
        }
        if (isolatedOrgs.isEmpty()) {
            // 不过滤
            return new QFilter("1", "=", 1);
        }
        log.info("获取所有隔离的组织完毕，准备获取所有隔离组织可用的业务组，拼接sql，隔离的组织数：" + isolatedOrgs.size() + "，nowTime:"
                + System.currentTimeMillis() + "，目前耗时：" + (System.currentTimeMillis() - start) + "ms");
        // 拼接SQl
        qFilter = new QFilter("org", "not in", isolatedOrgs);
        for (Long orgId : isolatedOrgs) {
            List<Long> allGroups = getHasPermissionOperatorGrp(orgId, operGrpType, userId);
            // An isolated org where the user has no group adds no OR branch, so its rows match
            // nothing. Example: isolated orgs 10 and 20, user in group 5 of org 10 only, gives org
            // not in (10,20) OR (org = 10 AND operatorgroup in (5)); rows of org 20 are never
            // returned.
            if (allGroups == null || allGroups.isEmpty()) {
                // 没有权限,不拼接条件
                continue;
            }
            qFilter.or(new QFilter("org", "=", orgId).and(new QFilter(operatorgroupKey, "in", allGroups)));
        }
        log.info("查询所有隔离组织可用的业务组，拼接sql完毕，nowTime:" + System.currentTimeMillis() + "，总耗时：" + (System.currentTimeMillis() - start) + "ms");
        return qFilter;
    }

    /**
     * 方法描述：获取权限组织。
     *
     * @param formId
     * @param orgViewType
     * @param userId
     * @return
     */
    private static List<Long> getHasPermissionOrgs(String formId, String orgViewType, Long userId) {

        List<Long> orgs = new ArrayList<>();
        // 获得有权限组织
        Object temp = cache.get("permissionOrgs_" + userId + "_" + formId + "_" + orgViewType, List.class);
        // A cache hit goes through changeToLongList because cached elements may come back as
        // Integer or Long.
        if (temp instanceof List) {
            orgs = changeToLongList(temp);
        } else {
            List<Map<String, String>> hasPermissionOrgs = OrgViewServiceHelper.getAllPermissionOrgs(formId, orgViewType);
            // An empty result is returned without being cached, so the next call queries the org
            // view again.
            if (CommonUtils.isNull(hasPermissionOrgs)) {
                // 没有组织权限，返回空集合
                return orgs;
            }
            for (Map<String, String> tempOrg : hasPermissionOrgs) {
                // Each entry's "id" string is parsed; a non-numeric id throws
                // NumberFormatException.
                Long tempOrgId = Long.valueOf(tempOrg.get("id"));
                orgs.add(tempOrgId);
            }
            cache.put("permissionOrgs_" + userId + "_" + formId + "_" + orgViewType, orgs, 60 * 60);
        }
        return orgs;
    }

    /**
     * 方法描述： 获取有权限业务组。
     *
     * @param orgId
     * @param operGrpType
     * @param userId
     * @return
     */
    private static List<Long> getHasPermissionOperatorGrp(Long orgId, String operGrpType, Long userId) {

        // 获得有权限业务组
        List<Long> groups = new ArrayList<>();
        // 记录当前缓存租户
        log.info("OperatorGroupFilterHelper , cacheAcctId:" + CacheKeyUtil.getAcctId());
        // The key is per user, org and group type, so each isolated org in getQFilter costs one
        // cache read or one query.
        Object temp = cache.get("permissionOperatorGrp_" + userId + "_" + orgId + "_" + operGrpType, List.class);
        if (temp instanceof List) {
            groups = changeToLongList(temp);
        } else {
            // The four filters are ANDed: groups available to the org, the user on an entry, the
            // given group type, and that entry not invalid.
            QFilter qf1 = BaseDataHelper.getBaseDataFilterByOrg("bd_operatorgroup", orgId, false);
            QFilter qf2 = new QFilter("entryentity.operator.id", "=", userId);
            QFilter qf3 = new QFilter("operatorgrouptype", "=", operGrpType);
            QFilter qf4 = new QFilter("entryentity.invalid", "=", Boolean.FALSE);
            Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bd_operatorgroup", "id", new QFilter[]{qf1, qf2, qf3, qf4});
            if (!CommonUtils.isNull(map)) {
                groups = map.values().stream().map(dym -> dym.getLong("id")).collect(Collectors.toList());
            }
            // The list is cached even when empty, so a user with no group stays without one until
            // the entry expires.
            cache.put("permissionOperatorGrp_" + userId + "_" + orgId + "_" + operGrpType, groups, 60 * 60);
        }
        return groups;
    }

    /**
     * 方法描述：将缓存中的数字集合转换为Long集合，忽略其他类型的元素。
     * 场景： 临时转化使用。如：转换组织id
     */
    private static List<Long> changeToLongList(Object temp) {
        // Elements that are neither Integer nor Long are dropped; for example [1, 2L, "3"] becomes
        // [1L, 2L].
        List<Long> list = new ArrayList<>();
        List<Object> changeList = (List) temp;

        for (Object o : changeList) {
            if (o instanceof Integer) {
                list.add(((Integer)o).longValue());
            } else if (o instanceof Long){
                list.add((Long) o);
            }
        }

        return list;
    }



    /**
     * 方法描述：获取用户确定权限下的业务组过滤条件。
     * @param appId 应用id
     * @param entityId 对象标识
     * @param appParamerKey 业务组隔离启用参数标识
     * @param operGrpType 业务组类型
     * @param viewType 视图id
     * @param userId 用户id
     * @param orgs 组织id集合
     * @param operatorgroupKey 业务组字段key
     * @param operatorKey 关联用户字段key
     * @return {@link QFilter }
     */
    public static QFilter getQFilterForShare(String appId, String entityId, String appParamerKey, String operGrpType, String viewType, Long userId, List<Long> orgs, String operatorgroupKey, String operatorKey) {
        // 所有过滤条件
        QFilter qFilter = null;
        long start = System.currentTimeMillis();
        log.info("开始进行业务组隔离相关逻辑，准备查询用户有权限的组织，nowTime:" + start);
        if (orgs == null || orgs.isEmpty()) {
            orgs = getHasPermissionOrgs(entityId, viewType, userId);
            // 没有组织权限，不返回任何数据
            if (orgs == null || orgs.isEmpty()) {
                return new QFilter("1", "!=", 1);
            }
        }
        log.info("查询组织完毕，组织数：" + orgs.size() + "，准备查询组织的系统参数，nowTime:" + System.currentTimeMillis() + "，目前耗时：" +
                (System.currentTimeMillis() - start) + "ms");
        AppParam appParamer = new AppParam(appId, viewType, null, 0);
        Map<String, Map<String, Object>> appParams = null;
        try {
            appParams = SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(appParamer, orgs);
        } catch (Exception e) {
            // 业务组隔离参数未初始化，缓存中没值，直接不过滤
            return new QFilter("1", "=", 1);
        }
        if (appParams == null || appParams.isEmpty()) {
            // 业务组隔离参数未初始化，不过滤
            return new QFilter("1", "=", 1);
        }
        log.info("查询组织的系统参数完毕，准备循环获取所有隔离的组织，nowTime:" + System.currentTimeMillis() + "，目前耗时：" + (System.currentTimeMillis() - start)
                + "ms");
        // 过滤存在的业务组隔离启用的组织
        List<Long> isolatedOrgs = new ArrayList<>(8);
        for (Long orgId : orgs) {
            Map<String, Object> appParam = appParams.get(String.valueOf(orgId));
            if (appParam == null) {
                continue;
            }
            Object operatorGroupIsolate = appParam.get(appParamerKey);
            if (operatorGroupIsolate instanceof Boolean) {
                if ((boolean) operatorGroupIsolate) {
                    // 启用业务组隔离
                    isolatedOrgs.add(orgId);
                }
            }
            if (isolatedOrgs.size() > MAX_ISOLATE_ORG) {
                throw new KDBizException(
                        ResManager.loadKDString("启用业务组隔离的组织数过多，将不进行业务组过滤。如需使用业务组过滤，请减少启用业务组隔离的组织。",
                                "GrpFilterHelper_0", "mpscmm-msbd-common"));
            }
        }
        if (isolatedOrgs.isEmpty()) {
            // 不过滤
            return new QFilter("1", "=", 1);
        }
        log.info("获取所有隔离的组织完毕，准备获取所有隔离组织可用的业务组，拼接sql，隔离的组织数：" + isolatedOrgs.size() + "，nowTime:"
                + System.currentTimeMillis() + "，目前耗时：" + (System.currentTimeMillis() - start) + "ms");
        // 拼接SQl
        qFilter = new QFilter("org", "not in", isolatedOrgs);
        List<Long> userGrpList = new ArrayList<>();
        List<Long> userOperList = new ArrayList<>();
        // Fills userGrpList with whole-group ids and userOperList with entry ids; both start empty
        // here, so the fallback to all groups can apply.
        getOperatorGroupByUser(isolatedOrgs, userId, userGrpList, userOperList, operGrpType);
        // Adding 0 to each list keeps both "in" lists non-empty, so the clauses are always well
        // formed.
        userOperList.add(0L);
        userGrpList.add(0L);
        // Example: the user charges shared group 7 and is a plain member of group 8 through entry
        // 42. This gives org not in (isolated) OR operatorgroup in (7,0) OR operatorKey in (42,0).
        qFilter.or(new QFilter(operatorgroupKey, "in", userGrpList));
        qFilter.or(new QFilter(operatorKey, "in", userOperList));
        log.info("查询所有隔离组织可用的业务组，拼接sql完毕，SQL：" + qFilter + "，nowTime:" + System.currentTimeMillis() + "，总耗时：" +
                (System.currentTimeMillis() - start) + "ms");
        return qFilter;
    }

    /**
     * @description 通过组织机构和用户查询业务组
     * @param userId
     * @param org
     * @return
     */
    public static QFilter getOperatorGroupByUserForAll(long userId,DynamicObject org, String operatorGroupType) {
        List<Long> userGrpList = new ArrayList<>(8);
        List<Long> userOperList = new ArrayList<>(8);
        List<Long> orgList = new ArrayList<>(8);
        // Wraps the single org in a list so the shared lookup can be reused; a null org would
        // throw here.
        orgList.add(org.getLong("id"));
        getOperatorGroupByUser(orgList, userId, userGrpList, userOperList, operatorGroupType);
        // Groups are matched on "operatorgrpid" and single entries on "id", so the filter targets
        // rows that carry both fields.
        QFilter qFilter =  new QFilter("operatorgrpid", "in", userGrpList);
        qFilter.or(new QFilter("id", "in", userOperList));
        // Both lists are empty only when the lookup returned early or the org has no enabled group
        // of that type; then no filtering is applied.
        if(userGrpList.isEmpty() && userOperList.isEmpty()) {
            qFilter = new QFilter("1", "=", 1);
        }
        return qFilter;
    }

    /**
     * @description 查找用户在某个组织下的所有权限业务组
     * @param orgIds    组织
     * @param userId    用户
     * @param userGrpList   存储数组
     */
    public static void getOperatorGroupByUser(List<Long> orgIds, long userId, List<Long> userGrpList, List<Long> userOperList, String operatorGroupType) {
        // On any null list or org list, or an empty group type, it returns without adding
        // anything, and callers see empty lists.
        if (userGrpList == null || userOperList == null || orgIds == null || StringUtils.isEmpty(operatorGroupType)) {
            return;
        }
        // 0. 先找到当前组织下的所有业务组
        QFilter orgQFilter = getOrgQFilter(orgIds, operatorGroupType);

        // 1. 通过业务组entryentity查用户ID=此userId的业务组信息，得到所有符合条件有权限业务组
        QFilter q1 = new QFilter("entryentity.operator.id", "=", userId);
        q1.and("entryentity.invalid", "=", Boolean.FALSE);
        // Entry fields are selected, so the query yields one row per matching entry; a group can
        // appear more than once, and the lists may hold duplicate ids.
        DynamicObjectCollection operatorCollection = QueryServiceHelper.query("bd_operatorgroup",
                "id,groupdatashare,entryentity.charge charge,entryentity.id entryid",
                new QFilter[] { orgQFilter, q1 });
        if (operatorCollection != null && operatorCollection.size() > 0) {
            for (DynamicObject operator : operatorCollection) {
                if (operator != null) {
                    // Group-level sharing or the user being in charge on that entry grants the
                    // whole group; otherwise only that one entry id is granted.
                    if (operator.getBoolean("groupdatashare") || operator.getBoolean("charge")) {
                        // 业务组数据共享或为负责人
                        userGrpList.add(operator.getLong("id"));
                    } else {
                        userOperList.add(operator.getLong("entryid"));
                    }
                }
            }
        }
        // 2. 没有走到操作员
        if (CollectionUtils.isEmpty(userGrpList) && CollectionUtils.isEmpty(userOperList)) {
            DynamicObjectCollection grpList = QueryServiceHelper.query("bd_operatorgroup", "id",
                    new QFilter[] { orgQFilter });
            for (DynamicObject grp : grpList) {
                userGrpList.add(grp.getLong("id"));
            }
        }
    }

    /**
     * @description 组织和业务组类型的可用数据
     * @param orgIds
     * @param operatorGroupType
     * @return
     */
    private static QFilter getOrgQFilter(List<Long> orgIds, String operatorGroupType) {
        QFilter orgQ = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup", orgIds, true);
        QFilter qFilterType = new QFilter("operatorgrouptype", "=", operatorGroupType);
        // 不能取禁用的数据
        QFilter enableFilter = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
        orgQ = orgQ.and(qFilterType).and(enableFilter);
        return orgQ;
    }
}
