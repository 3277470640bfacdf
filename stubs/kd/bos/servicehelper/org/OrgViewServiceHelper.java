package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform's class of this name: answers with the orgs a caller set.
 */
public class OrgViewServiceHelper {

    private static final Map<String, List<Long>> PERMISSION_ORGS = new HashMap<>();

    /** Sets the permitted orgs of a form in a view (the caller's part). */
    public static void setPermissionOrgs(String formId, String viewType, List<Long> orgIds) {
        PERMISSION_ORGS.put(formId + "/" + viewType, orgIds);
    }

    public static List<Map<String, String>> getAllPermissionOrgs(String formId, String viewType) {
        List<Map<String, String>> orgs = new ArrayList<>();
        for (Long orgId : PERMISSION_ORGS.getOrDefault(formId + "/" + viewType, Collections.emptyList())) {
            orgs.add(Collections.singletonMap("id", String.valueOf(orgId)));
        }
        return orgs;
    }
}
