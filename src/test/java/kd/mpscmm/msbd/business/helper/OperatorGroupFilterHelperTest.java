/*
 * Tests the operator-group isolation filters against data saved through the platform helpers. Each
 * test builds orgs with or without the isolation parameter, CGZ operator groups with member rows,
 * and a form whose permitted orgs are set in view 01. It then compares the filter text and, where
 * it matters, runs the filter over bills of its own entity. Every id, form name and bill entity
 * name comes from one counter, so no two tests share data.
 */
package kd.mpscmm.msbd.business.helper;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class OperatorGroupFilterHelperTest {

    private static final String APP = "msbd";
    private static final String KEY = "isolate";
    private static final String TYPE = "CGZ";
    private static final String VIEW = "01";
    /**
     * One counter feeds ids, form names and the bill entity name; the caching test shows results
     * are reused across calls, so fresh names keep tests from seeing each other's cached filters.
     */
    private static final AtomicLong IDS = new AtomicLong(5000);
    /** The bill entity of this test alone. */
    private final String bills = "msbd_testbill" + IDS.incrementAndGet();

    private static DynamicObject object() {
        return new DynamicObject().set("id", IDS.incrementAndGet());
    }

    private static Long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    /** A new org whose isolation parameter is the given value (none when null). */
    private static DynamicObject org(Object isolate) {
        DynamicObject org = object();
        // Without a parameter the org counts as not isolated; the tests show the same for false
        // and for the string "true", so only Boolean true isolates.
        if (isolate != null) {
            SystemParamServiceHelper.setAppParameter(APP, id(org), Collections.singletonMap(KEY, isolate));
        }
        return org;
    }

    /**
     * Charge marks the group's leader; an invalid row is ignored, so that user is not a member
     * through it.
     */
    private static DynamicObject member(DynamicObject user, boolean charge, boolean invalid) {
        return object().set("operator", user).set("charge", charge).set("invalid", invalid);
    }

    private static DynamicObject group(DynamicObject org, boolean share, DynamicObject... members) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(members));
        // Every group is enabled and of type CGZ; tests needing a disabled or other-type group
        // edit the returned object after saving.
        DynamicObject group = object().set("createorg", org).set("operatorgrouptype", TYPE).set("enable", "1")
                .set("groupdatashare", share).set("entryentity", rows);
        BusinessDataServiceHelper.save("bd_operatorgroup", group);
        return group;
    }

    /** A form whose permitted orgs are the given ones. */
    private static String form(DynamicObject... orgs) {
        String form = "form" + IDS.incrementAndGet();
        OrgViewServiceHelper.setPermissionOrgs(form, VIEW, Arrays.stream(orgs).map(OperatorGroupFilterHelperTest::id).collect(Collectors.toList()));
        return form;
    }

    /** The ids of the bills that the filter lets through. */
    private List<Object> pass(QFilter filter) {
        // Runs the filter over this test's bill entity and lists the passing ids in query order.
        return QueryServiceHelper.query(bills, "id", new QFilter[]{filter}).stream().map(row -> row.get("id")).collect(Collectors.toList());
    }

    private DynamicObject bill(DynamicObject org, String groupKey, DynamicObject group) {
        DynamicObject bill = object().set("org", org).set(groupKey, group);
        BusinessDataServiceHelper.save(bills, bill);
        return bill;
    }

    @Test
    public void getQFilterLimitsIsolatedOrgsToTheUsersGroups() {
        DynamicObject user = object();
        DynamicObject other = object();
        DynamicObject isolated = org(true);
        DynamicObject open = org(false);
        DynamicObject isolatedWithoutGroup = org(true);
        DynamicObject mine = group(isolated, false, member(user, false, false));
        // The user's row here is invalid, so this group is not among the user's groups.
        DynamicObject invalidForMe = group(isolated, false, member(user, false, true), member(other, false, false));
        // The user is in no group of this org, so it adds no OR branch and all its bills are
        // blocked.
        group(isolatedWithoutGroup, false, member(other, false, false));
        String form = form(isolated, open, isolatedWithoutGroup);
        // Isolated orgs are excluded except where the bill's group is one of the user's valid
        // groups; the open org is not named, so all its bills pass. The %s is the group field,
        // operatorgroup by default.
        String expected = "org not in (" + id(isolated) + "," + id(isolatedWithoutGroup) + ") OR (org = " + id(isolated) + " AND %s in (" + id(mine) + "))";

        QFilter filter = OperatorGroupFilterHelper.getQFilter(APP, form, KEY, TYPE, VIEW, id(user));

        assertEquals(String.format(expected, "operatorgroup"), filter.toString());
        assertEquals(String.format(expected, "grp"), OperatorGroupFilterHelper.getQFilter(APP, form, KEY, TYPE, VIEW, id(user), "grp").toString());
        List<Long> orgs = Arrays.asList(id(isolated), id(open), id(isolatedWithoutGroup));
        // Passing the permitted orgs in directly gives the same filter as reading them from the
        // form.
        assertEquals(filter.toString(), OperatorGroupFilterHelper.getQFilter(APP, form, KEY, TYPE, VIEW, id(user), orgs).toString());
        assertEquals(String.format(expected, "grp"), OperatorGroupFilterHelper.getQFilter(APP, form, KEY, TYPE, VIEW, id(user), orgs, "grp").toString());
        DynamicObject seen = bill(isolated, "operatorgroup", mine);
        bill(isolated, "operatorgroup", invalidForMe);
        bill(isolatedWithoutGroup, "operatorgroup", mine);
        DynamicObject openBill = bill(open, "operatorgroup", invalidForMe);
        // Seen passes; the isolated bill of invalidForMe is blocked; the isolatedWithoutGroup bill
        // is blocked even though it carries mine, because each branch pairs an org with its
        // groups; the open bill passes.
        assertEquals(Arrays.asList(id(seen), id(openBill)), pass(filter));
    }

    @Test
    public void getQFilterWithoutOrgsOrIsolationIsConstant() {
        Long user = id(object());
        // No permitted orgs, from the form or as a null list, yields a filter that matches
        // nothing.
        assertEquals("1 != 1", OperatorGroupFilterHelper.getQFilter(APP, form(), KEY, TYPE, VIEW, user).toString());
        assertEquals("1 != 1", OperatorGroupFilterHelper.getQFilter(APP, form(), KEY, TYPE, VIEW, user, "grp").toString());
        assertEquals("1 != 1", OperatorGroupFilterHelper.getQFilter(APP, form(), KEY, TYPE, VIEW, user, (List<Long>) null, "grp").toString());
        String noParams = form(org(null));
        // No parameter, or an unknown app, yields a filter that matches everything.
        assertEquals("1 = 1", OperatorGroupFilterHelper.getQFilter(APP, noParams, KEY, TYPE, VIEW, user).toString());
        assertEquals("1 = 1", OperatorGroupFilterHelper.getQFilter("unknown-app", noParams, KEY, TYPE, VIEW, user).toString());
        String notIsolated = form(org(false), org("true"));
        assertEquals("1 = 1", OperatorGroupFilterHelper.getQFilter(APP, notIsolated, KEY, TYPE, VIEW, user).toString());
        assertEquals("1 = 1", OperatorGroupFilterHelper.getQFilterForShare(APP, notIsolated, KEY, TYPE, VIEW, user, null, "g", "o").toString());
    }

    @Test(expected = KDBizException.class)
    public void moreThan500IsolatedOrgsThrow() {
        List<Long> orgs = new ArrayList<>();
        // The loop makes 501 isolated orgs (0 through 500), which the helper rejects with a
        // business exception.
        for (int i = 0; i <= 500; i++) {
            orgs.add(id(org(true)));
        }
        OperatorGroupFilterHelper.getQFilter(APP, "many", KEY, TYPE, VIEW, id(object()), orgs);
    }

    @Test
    public void getQFilterForShareGivesSharedGroupsAndOwnEntries() {
        DynamicObject user = object();
        DynamicObject isolated = org(true);
        DynamicObject shared = group(isolated, true, member(user, false, false));
        DynamicObject led = group(isolated, false, member(user, true, false));
        DynamicObject own = member(user, false, false);
        DynamicObject notShared = group(isolated, false, own, member(object(), true, false));
        // Group list: the shared group the user is in and the group the user leads; operator list:
        // the user's own row in an unshared group. This last group, led by the user through an
        // invalid row, adds nothing. Both lists end in a 0.
        group(isolated, true, member(user, true, true));

        QFilter filter = OperatorGroupFilterHelper.getQFilterForShare(APP, form(isolated), KEY, TYPE, VIEW, id(user), null, "grp", "oper");

        assertEquals("org not in (" + id(isolated) + ") OR grp in (" + id(shared) + "," + id(led) + ",0) OR oper in (" + id(own) + ",0)",
                filter.toString());
        DynamicObject byGroup = bill(isolated, "grp", led);
        DynamicObject byEntry = bill(isolated, "grp", notShared).set("oper", own);
        bill(isolated, "grp", notShared).set("oper", object());
        // The byEntry bill passes through its operator row alone; the third bill, with a
        // stranger's row, is blocked.
        assertEquals(Arrays.asList(id(byGroup), id(byEntry)), pass(filter));
    }

    @Test
    public void getOperatorGroupByUserFallsBackToAllEnabledGroupsOfTheType() {
        DynamicObject user = object();
        DynamicObject org = org(null);
        DynamicObject first = group(org, false, member(object(), false, false));
        DynamicObject second = group(org, false);
        group(org, false).set("enable", "0");
        group(org, false).set("operatorgrouptype", "XSZ");
        List<Long> groups = new ArrayList<>();
        List<Long> entries = new ArrayList<>();

        // The user is in no group, so all enabled CGZ groups of the org are returned, leaving out
        // the disabled one and the XSZ one, and no entries.
        OperatorGroupFilterHelper.getOperatorGroupByUser(Collections.singletonList(id(org)), id(user), groups, entries, TYPE);

        assertEquals(Arrays.asList(id(first), id(second)), groups);
        assertEquals(Collections.emptyList(), entries);
        assertEquals("operatorgrpid in (" + id(first) + "," + id(second) + ") OR id in ()",
                OperatorGroupFilterHelper.getOperatorGroupByUserForAll(id(user), org, TYPE).toString());
        // An org with no matching groups yields a filter that matches everything.
        assertEquals("1 = 1", OperatorGroupFilterHelper.getOperatorGroupByUserForAll(id(user), org(null), TYPE).toString());
    }

    @Test
    public void permittedOrgsAndGroupsAreCached() {
        DynamicObject user = object();
        DynamicObject isolated = org(true);
        DynamicObject mine = group(isolated, false, member(user, false, false));
        String form = form(isolated);
        String first = OperatorGroupFilterHelper.getQFilter(APP, form, KEY, TYPE, VIEW, id(user)).toString();

        // A new group for the user and cleared permitted orgs after the first call do not change
        // the result, so both are cached.
        group(isolated, false, member(user, false, false));
        OrgViewServiceHelper.setPermissionOrgs(form, VIEW, Collections.emptyList());

        assertEquals("org not in (" + id(isolated) + ") OR (org = " + id(isolated) + " AND operatorgroup in (" + id(mine) + "))", first);
        assertEquals(first, OperatorGroupFilterHelper.getQFilter(APP, form, KEY, TYPE, VIEW, id(user)).toString());
    }
}
