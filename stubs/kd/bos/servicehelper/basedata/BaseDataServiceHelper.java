package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's class of this name. The stand-in has no shared or assigned
 * base data: a record is usable by the org that created it (its "createorg"), whatever the flag.
 */
public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return getBaseDataFilter(entityName, Collections.singletonList(orgId), true);
    }

    public static QFilter getBaseDataFilter(String entityName, List<Long> orgIds, boolean flag) {
        return new QFilter("createorg", "in", new ArrayList<>(orgIds));
    }
}
