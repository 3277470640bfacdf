package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDBizException;

/**
 * Stand-in for the host platform's class of this name: answers with the app parameters a caller
 * set per org. An app with no parameters at all is not initialized, and reading it throws.
 */
public class SystemParamServiceHelper {

    private static final Map<String, Map<String, Map<String, Object>>> PARAMETERS = new HashMap<>();

    /** Sets the parameters of an app in an org (the caller's part). */
    public static void setAppParameter(String appId, Long orgId, Map<String, Object> parameters) {
        PARAMETERS.computeIfAbsent(appId, k -> new HashMap<>()).put(String.valueOf(orgId), parameters);
    }

    public static Map<String, Map<String, Object>> loadBatchAppParameterByOrgFromCache(AppParam appParam, List<Long> orgIds) {
        Map<String, Map<String, Object>> app = PARAMETERS.get(appParam.getAppId());
        if (app == null) {
            throw new KDBizException("app parameters not initialized: " + appParam.getAppId());
        }
        Map<String, Map<String, Object>> result = new HashMap<>();
        for (Long orgId : orgIds) {
            Map<String, Object> parameters = app.get(String.valueOf(orgId));
            if (parameters != null) {
                result.put(String.valueOf(orgId), parameters);
            }
        }
        return result;
    }
}
