/*
 * Seeds a small data set through the platform service helpers, then calls each msbd helper once
 * and prints what comes back. A two-level bicycle BOM and a one-level kit BOM feed the expansion
 * calls, and printTree walks their nested results. Two operator groups, permitted orgs for
 * msbd_bill and per-org isolation parameters feed the business-group filter calls. Registered
 * entity metadata and a one-row bill model feed the three translators, which fill the model's
 * empty display columns before those columns are read back.
 */
package kd.mpscmm.msbd.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.BillDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.mpscmm.msbd.business.helper.OperatorGroupFilterHelper;
import kd.mpscmm.msbd.business.helper.SCMCBomHelper;
import kd.mpscmm.msbd.common.pojo.SCMCBomEntryData;
import kd.mpscmm.msbd.common.pojo.SCMCBomExpandData;
import kd.mpscmm.msbd.common.trans.CRConditionFormTranslator;
import kd.mpscmm.msbd.common.trans.FieldFormTranslator;
import kd.mpscmm.msbd.common.trans.OpNameFormTranslator;

/**
 * 调用示例：向宿主平台替身（stubs/）放入数据，调用每项功能一次并打印结果。
 */
public class MsbdExample {

    /**
     * Base-data object whose name repeats its number; the long id is boxed to Long when stored.
     */
    private static DynamicObject obj(long id, String number) {
        return new DynamicObject().set("id", id).set("number", number).set("name", number);
    }

    private static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.asList(rows));
        return collection;
    }

    private static DynamicObject bomEntry(DynamicObject material, String numerator, String denominator) {
        // Every entry shares a unit of precision 2 with precision account "1", so printed
        // quantities carry two decimals and round to the nearest hundredth, as the tests' 2/3 to
        // 0.67 case shows.
        DynamicObject unit = obj(90, "pcs").set("precision", 2).set("precisionaccount", "1");
        return new DynamicObject().set("entrymaterial", material).set("entryunit", unit)
                .set("entryqtynumerator", new BigDecimal(numerator)).set("entryqtydenominator", new BigDecimal(denominator))
                .set("entryvaliddate", new Date(0)).set("entryinvaliddate", new Date(4102444800000L));
    }

    /**
     * Status "C" and enable "1" are the codes expansion looks for; the tests show a BOM saved with
     * status "A" or enable "0" is not found.
     */
    private static DynamicObject bom(long id, DynamicObject material, DynamicObject org, DynamicObject... entries) {
        return obj(id, "BOM-" + material.getString("number")).set("material", material).set("createorg", org)
                .set("status", "C").set("enable", "1").set("createtime", new Date()).set("entry", rows(entries));
    }

    private static void printTree(SCMCBomExpandData data, String indent) {
        System.out.println(indent + data.getBomNumber() + " x " + data.getHeadData().getQty());
        for (SCMCBomEntryData entry : data.getEntryDataList()) {
            System.out.println(indent + "  - " + entry.getEntryMaterialNumber() + " qty " + entry.getQty());
            // Recursion stops at entries with no nested result or one without a BOM id; the tests
            // show a child beyond the level limit comes back as the latter.
            if (entry.getExpandData() != null && entry.getExpandData().getBomId() != null) {
                printTree(entry.getExpandData(), indent + "    ");
            }
        }
    }

    private static Map<String, String> names(String zh) {
        return Collections.singletonMap("zh_CN", zh);
    }

    public static void main(String[] args) {
        DynamicObject org1 = obj(1, "org1");
        DynamicObject org2 = obj(2, "org2");
        DynamicObject bike = obj(10, "bike");
        DynamicObject wheel = obj(11, "wheel");
        DynamicObject frame = obj(12, "frame");
        DynamicObject spoke = obj(13, "spoke");
        // Bike (BOM 100) needs two wheels and one frame, and wheel (BOM 101) needs 36 spokes, so
        // expanding 100 reaches the spokes through the wheel.
        BusinessDataServiceHelper.save("msbd_bom", bom(100, bike, org1, bomEntry(wheel, "2", "1"), bomEntry(frame, "1", "1")),
                bom(101, wheel, org1, bomEntry(spoke, "36", "1")));
        BusinessDataServiceHelper.save("msbd_kitbom", bom(200, obj(20, "toolkit"), org1, bomEntry(spoke, "1", "3")));

        System.out.println("== BOM expansion (parentQty 3)");
        Map<String, Object> parameters = new HashMap<>();
        // Each quantity is parentQty times numerator over denominator, rounded by the unit: wheel
        // 3×2/1 = 6.00 and frame 3.00; the wheel's nested result has head quantity 6.00, so spoke
        // is 6×36/1 = 216.00.
        parameters.put("parentQty", new BigDecimal("3"));
        printTree(SCMCBomHelper.expandSCMCBOM(100L, "msbd_bom", parameters), "");
        System.out.println("== kit BOM expansion");
        // With no parameters the parent quantity acts as 1, so the single spoke entry prints 1×1/3
        // rounded to 0.33.
        printTree(SCMCBomHelper.expandOneKitBOM(200L, null), "");
        // Results come back in input order; id 999 has no kit BOM, so its result is failed and its
        // message is printed instead.
        for (SCMCBomExpandData kit : SCMCBomHelper.expandKitBOM(Arrays.asList(200L, 999L), null)) {
            System.out.println("kit " + kit.getBomId() + ": " + (kit.getResultStatus() ? "expanded" : kit.getResultMsg()));
        }
        System.out.println("== mistake: no entity name");
        // A null entity name makes the result fail with the parameter-error message rather than
        // throw.
        System.out.println(SCMCBomHelper.expandSCMCBOM(100L, null, null).getResultMsg());

        DynamicObject user = obj(7, "user");
        DynamicObject own = new DynamicObject().set("id", 71L).set("operator", user).set("charge", false).set("invalid", false);
        // Both CGZ groups belong to org1; only group 30 shares data and only it lists user 7,
        // through entry 71, neither leader nor invalid.
        BusinessDataServiceHelper.save("bd_operatorgroup",
                obj(30, "buyers").set("createorg", org1).set("operatorgrouptype", "CGZ").set("enable", "1")
                        .set("groupdatashare", true).set("entryentity", rows(own)),
                obj(31, "sellers").set("createorg", org1).set("operatorgrouptype", "CGZ").set("enable", "1")
                        .set("groupdatashare", false).set("entryentity", rows()));
        OrgViewServiceHelper.setPermissionOrgs("msbd_bill", "01", Arrays.asList(1L, 2L));
        SystemParamServiceHelper.setAppParameter("msbd", 1L, Collections.singletonMap("isolate", true));
        SystemParamServiceHelper.setAppParameter("msbd", 2L, Collections.singletonMap("isolate", false));

        System.out.println("== business-group isolation of user 7");
        // Org1 is isolated and org2 is not, so by the tests' rules this prints org not in (1) OR
        // (org = 1 AND operatorgroup in (30)).
        System.out.println("filter: " + OperatorGroupFilterHelper.getQFilter("msbd", "msbd_bill", "isolate", "CGZ", "01", 7L));
        // The share variant lists shared or led groups and the user's rows in unshared groups,
        // each list padded with 0: here org not in (1) OR operatorgroup in (30,0) OR operator in
        // (0).
        System.out.println("share filter: " + OperatorGroupFilterHelper.getQFilterForShare("msbd", "msbd_bill", "isolate", "CGZ", "01", 7L,
                null, "operatorgroup", "operator"));
        List<Long> groups = new ArrayList<>();
        List<Long> entries = new ArrayList<>();
        // The two caller-owned lists are filled in place, one with group ids and one with the
        // user's own entry ids.
        OperatorGroupFilterHelper.getOperatorGroupByUser(Arrays.asList(1L, 2L), 7L, groups, entries, "CGZ");
        System.out.println("groups " + groups + ", own entries " + entries);
        // User 8 belongs to no group, so the fallback takes every enabled CGZ group of org1:
        // operatorgrpid in (30,31) OR id in ().
        System.out.println("for all: " + OperatorGroupFilterHelper.getOperatorGroupByUserForAll(8L, org1, "CGZ"));

        // The base-unit caption is registered so the field path material.baseunit in the bill row
        // can be turned into captions.
        EntityMetadataCache.register(new MainEntityType("bd_material", new FieldProp("baseunit", names("基本单位"))), Collections.emptyList());
        Map<String, Object> audit = new HashMap<>();
        audit.put("key", "audit");
        audit.put("name", names("审核"));
        // Source entity with a material reference to bd_material, a qty field and one operation,
        // audit, named 审核.
        EntityMetadataCache.register(new MainEntityType("msbd_srcbill", new BasedataProp("material", names("物料"), "bd_material"),
                new FieldProp("qty", names("数量"))), Collections.singletonList(audit));
        DynamicObject srcBill = new DynamicObject().set("number", "msbd_srcbill");
        DynamicObject sub = new DynamicObject().set("subfield", "qty").set("subdisplay", "");
        // One entry row names the source entity, a field path, two operation keys and a condition
        // whose JSON holds an expression and one filter row; every display column starts empty for
        // the translators to fill.
        DynamicObject bill = new DynamicObject().set("srcbill", srcBill).set("entryentity", rows(
                new DynamicObject().set("src", srcBill).set("field", "material.baseunit").set("ops", "audit,save")
                        .set("condition", "{\"expression\":\"qty > 1\",\"filterCondition\":{\"filterRow\":"
                                + "[{\"fieldName\":\"qty\",\"compareType\":\"=\",\"value\":\"2\"}]}}")
                        .set("fielddisplay", "").set("opdisplay", "").set("conditiondisplay", "").set("subentry", rows(sub))));
        BillDataModel model = new BillDataModel(bill);

        System.out.println("== display columns (zh_CN)");
        // Each translator call gives the entry name, where to find the source entity (the row's
        // src column, the header's srcbill, or the entity name itself), the source column and the
        // display column to fill.
        FieldFormTranslator.create(model).entryToEntryTranslate("entryentity", "src", "field", "fielddisplay");
        OpNameFormTranslator.create(model).headToEntryTranslate("entryentity", "srcbill", "ops", "opdisplay");
        CRConditionFormTranslator.create(model).entryFieldTranslate("entryentity", "msbd_srcbill", "condition", "conditiondisplay");
        FieldFormTranslator.create(model).entryToSubEntryTranslate("entryentity", "src", "subentry", "subfield", "subdisplay");
        for (String key : new String[]{"fielddisplay", "opdisplay", "conditiondisplay"}) {
            System.out.println(key + ": " + model.getValue(key, 0));
        }
        System.out.println("subdisplay: " + model.getValue("subdisplay", 0, 0));
    }
}
