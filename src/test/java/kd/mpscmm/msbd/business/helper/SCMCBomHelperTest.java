/*
 * Tests expansion of standard BOMs and kit BOMs saved under two entity names. Helpers build base
 * data, units with a precision and a precision account, entries with a quantity ratio and a
 * validity window, and audited, enabled BOMs stamped with a creation time. The cases cover
 * quantities across levels, rounding, date filtering, level limits, choosing among several BOMs of
 * one material, org restriction, custom entry fields, failure messages and loops.
 */
package kd.mpscmm.msbd.business.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.common.pojo.SCMCBomEntryData;
import kd.mpscmm.msbd.common.pojo.SCMCBomExpandData;

public class SCMCBomHelperTest {

    private static final String BOM = "msbd_testbom";
    private static final String KIT = "msbd_kitbom";
    /**
     * One counter gives every id, so ORG and UNIT, built at class load, take its first two values.
     */
    private static final AtomicLong IDS = new AtomicLong(1000);
    private static final DynamicObject ORG = base("org");
    private static final DynamicObject UNIT = unit(2, "1");

    private static DynamicObject base(String number) {
        return new DynamicObject().set("id", IDS.incrementAndGet()).set("number", number).set("name", number + "-name");
    }

    /**
     * The precision sets the decimals and the account picks the rounding: the qty test shows "1"
     * rounds to nearest (2/3 to 0.67), "2" cuts (0.66) and "3" rounds up (1/3 to 0.34).
     */
    private static DynamicObject unit(int precision, String precisionAccount) {
        return base("unit").set("precision", precision).set("precisionaccount", precisionAccount);
    }

    private static DynamicObject entry(DynamicObject material, DynamicObject unit, String numerator, String denominator) {
        // Each entry is valid from the epoch to a fixed later date; tests clear or move an end to
        // check date filtering.
        return new DynamicObject().set("id", IDS.incrementAndGet()).set("entrymaterial", material).set("entryunit", unit)
                .set("entryqtynumerator", new BigDecimal(numerator)).set("entryqtydenominator", new BigDecimal(denominator))
                .set("entryvaliddate", new Date(0)).set("entryinvaliddate", new Date(4102444800000L));
    }

    /** Saves an audited, enabled BOM of the material, made at the given time. */
    private static DynamicObject bom(String entity, DynamicObject material, long createTime, DynamicObject... entries) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(entries));
        // The creation time decides which of several usable BOMs of one material is taken.
        DynamicObject bom = base("BOM-" + material.getString("number")).set("material", material).set("createorg", ORG)
                .set("status", "C").set("enable", "1").set("createtime", new Date(createTime)).set("entry", rows);
        BusinessDataServiceHelper.save(entity, bom);
        return bom;
    }

    private static Long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        // Arguments come in key-value pairs, so their count must be even.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    @Test
    public void expandSCMCBOMExpandsEveryLevelWithQuantities() {
        DynamicObject a = base("A");
        DynamicObject b = base("B");
        DynamicObject c = base("C");
        bom(BOM, b, 1, entry(c, unit(3, "1"), "1", "3"));
        // An entry without a start date and one that ends before the expansion date are both
        // dropped, leaving two entries.
        DynamicObject undated = entry(c, UNIT, "1", "1").set("entryvaliddate", null);
        DynamicObject expired = entry(c, UNIT, "1", "1").set("entryinvaliddate", new Date(999999999999L));
        DynamicObject top = bom(BOM, a, 1, entry(b, UNIT, "2", "1"), entry(c, UNIT, "3", "4"), undated, expired);

        // Trace with parentQty 2: B is 2×2/1 = 4.00 and C is 2×3/4 = 1.50 at precision 2; C has no
        // BOM, so it is not expanded. B's own BOM runs with head quantity 4.00, giving C as 4×1/3
        // = 1.333 at precision 3.
        SCMCBomExpandData data = SCMCBomHelper.expandSCMCBOM(id(top), BOM,
                params("parentQty", new BigDecimal("2"), "expandDate", new Date(1000000000000L)));

        assertTrue(data.getResultStatus());
        assertEquals(top.getString("number"), data.getBomNumber());
        assertEquals(id(ORG), data.getCreateOrgId());
        assertEquals("A", data.getHeadData().getMaterialNumber());
        List<SCMCBomEntryData> entries = data.getEntryDataList();
        assertEquals(2, entries.size());
        assertEquals(new BigDecimal("4.00"), entries.get(0).getQty());
        assertEquals(new BigDecimal("1.50"), entries.get(1).getQty());
        assertFalse(entries.get(1).getHasExpandData());
        SCMCBomExpandData child = entries.get(0).getExpandData();
        assertEquals(new BigDecimal("4.00"), child.getHeadData().getQty());
        assertEquals(new BigDecimal("1.333"), child.getEntryDataList().get(0).getQty());
    }

    @Test
    public void expandOneKitBOMExpandsOneLevel() {
        DynamicObject part = base("kit-part");
        bom(KIT, part, 1, entry(base("screw"), UNIT, "1", "1"));
        DynamicObject kit = bom(KIT, base("kit"), 1, entry(part, UNIT, "2", "1"));

        // One level only: with no parameters the part entry comes to 2.00 and is marked as having
        // a BOM, but its nested result has no id.
        SCMCBomExpandData data = SCMCBomHelper.expandOneKitBOM(id(kit), null);

        assertTrue(data.getResultStatus());
        SCMCBomEntryData entry = data.getEntryDataList().get(0);
        assertEquals(new BigDecimal("2.00"), entry.getQty());
        assertTrue(entry.getHasExpandData());
        assertNull(entry.getExpandData().getBomId());
    }

    @Test
    public void expandKitBOMFailsOnlyTheLoopingKit() {
        DynamicObject self = base("self");
        DynamicObject looping = bom(KIT, self, 1, entry(self, UNIT, "1", "1"));
        DynamicObject good = bom(KIT, base("good"), 1, entry(base("nut"), UNIT, "1", "1"));

        // Results follow the input order; the self-referencing kit gets the loop message while the
        // good kit still expands.
        List<SCMCBomExpandData> list = SCMCBomHelper.expandKitBOM(Arrays.asList(id(looping), id(good)), params("expandLevel", 5));

        assertFalse(list.get(0).getResultStatus());
        assertEquals(id(looping), list.get(0).getBomId());
        assertEquals("当前BOM结构出现循环数据，BOM结构错误，展开失败。", list.get(0).getResultMsg());
        assertTrue(list.get(1).getResultStatus());
        assertEquals(1, list.get(1).getEntryDataList().size());
    }

    @Test
    public void qtyIsRoundedByTheUnitPrecisionAndAccount() {
        DynamicObject m = base("m");
        DynamicObject top = bom(BOM, base("round"), 1,
                entry(m, unit(2, "3"), "1", "3"),
                entry(m, unit(2, "2"), "2", "3"),
                entry(m, unit(2, "1"), "2", "3"),
                entry(m, unit(0, "1"), "1", "3"),
                entry(m, UNIT, "1", "0"));

        // With no parameters the parent quantity acts as 1: the accounts give 0.34, 0.66 and 0.67;
        // precision 0 gives ten decimals, 0.3333333333, not a whole number; a zero denominator
        // gives zero instead of a division error.
        List<SCMCBomEntryData> entries = SCMCBomHelper.expandSCMCBOM(id(top), BOM, null).getEntryDataList();

        assertEquals(new BigDecimal("0.34"), entries.get(0).getQty());
        assertEquals(new BigDecimal("0.66"), entries.get(1).getQty());
        assertEquals(new BigDecimal("0.67"), entries.get(2).getQty());
        assertEquals(new BigDecimal("0.3333333333"), entries.get(3).getQty());
        // BigDecimal equality compares scale, so this checks an unscaled zero, not 0.00.
        assertEquals(BigDecimal.ZERO, entries.get(4).getQty());
    }

    @Test
    public void expandLevelLimitsDepthAndTheNewestUsableChildBomIsTaken() {
        DynamicObject b = base("child");
        DynamicObject screw = base("screw");
        bom(BOM, b, 100, entry(screw, UNIT, "1", "1"));
        DynamicObject newest = bom(BOM, b, 200, entry(screw, UNIT, "1", "1"));
        bom(BOM, b, 300, entry(screw, UNIT, "1", "1")).set("status", "A");
        bom(BOM, b, 400, entry(screw, UNIT, "1", "1")).set("enable", "0");
        // The child material has BOMs made at 100, 200, 300 and 400; the last two have status "A"
        // or are disabled, so 200 is the newest usable one.
        DynamicObject top = bom(BOM, base("parent"), 1, entry(b, UNIT, "1", "1"));

        // Levels 0 and 1 both stop after the first level: the entry is marked as having a BOM, but
        // its nested result has no id. Level 2 expands the child, whose screw has no BOM.
        for (int level : new int[]{0, 1}) {
            SCMCBomEntryData entry = SCMCBomHelper.expandSCMCBOM(id(top), BOM, params("expandLevel", level)).getEntryDataList().get(0);
            assertTrue(entry.getHasExpandData());
            assertNull(entry.getExpandData().getBomId());
        }
        SCMCBomExpandData child = SCMCBomHelper.expandSCMCBOM(id(top), BOM, params("expandLevel", 2))
                .getEntryDataList().get(0).getExpandData();
        assertEquals(id(newest), child.getBomId());
        assertFalse(child.getEntryDataList().get(0).getHasExpandData());
    }

    @Test
    public void expandOrgIdKeepsBomsOfThatOrg() {
        DynamicObject other = base("other-org");
        DynamicObject b = base("elsewhere");
        bom(BOM, b, 1, entry(base("bolt"), UNIT, "1", "1")).set("createorg", other);
        DynamicObject top = bom(BOM, base("org-top"), 1, entry(b, UNIT, "1", "1"));

        // Without expandOrgId the other org's child BOM is used; restricting to ORG hides it, and
        // restricting to the other org hides the top BOM itself, so the whole expansion fails with
        // the BOM-number message.
        assertTrue(SCMCBomHelper.expandSCMCBOM(id(top), BOM, null).getEntryDataList().get(0).getHasExpandData());
        SCMCBomExpandData inOrg = SCMCBomHelper.expandSCMCBOM(id(top), BOM, params("expandOrgId", id(ORG)));
        assertFalse(inOrg.getEntryDataList().get(0).getHasExpandData());
        SCMCBomExpandData inOther = SCMCBomHelper.expandSCMCBOM(id(top), BOM, params("expandOrgId", id(other)));
        assertFalse(inOther.getResultStatus());
        assertEquals("BOM编码“BOM-org-top”，未找到可用的BOM数据。", inOther.getResultMsg());
    }

    @Test
    public void customEntryFieldsAreCopiedIntoCustParam() {
        DynamicObject top = bom(BOM, base("custom"), 1, entry(base("x"), UNIT, "1", "1").set("remark", "r1"));

        SCMCBomExpandData data = SCMCBomHelper.expandSCMCBOM(id(top), BOM,
                params("customEntryFields", Arrays.asList("remark", "absent")));

        // Only listed fields present on the entry are copied, so absent is left out of the map.
        assertEquals(Collections.singletonMap("remark", "r1"), data.getEntryDataList().get(0).getCustParam());
    }

    @Test
    public void unusableInputGivesAFailedResult() {
        // A null id fails with the parameter message and an empty entity name fails too; an
        // unknown id is named by id in its message, while an existing BOM that is not audited or
        // not enabled is named by its number.
        assertEquals("参数错误，请检查必录参数。", SCMCBomHelper.expandSCMCBOM(null, BOM, null).getResultMsg());
        assertFalse(SCMCBomHelper.expandSCMCBOM(1L, "", null).getResultStatus());
        SCMCBomExpandData unknown = SCMCBomHelper.expandSCMCBOM(999L, BOM, null);
        assertFalse(unknown.getResultStatus());
        assertEquals("BomId“999”，未找到可用的BOM数据。", unknown.getResultMsg());
        DynamicObject saved = bom(BOM, base("saved"), 1).set("status", "A");
        DynamicObject disabled = bom(BOM, base("disabled"), 1).set("enable", "0");
        for (DynamicObject bom : new DynamicObject[]{saved, disabled}) {
            SCMCBomExpandData data = SCMCBomHelper.expandSCMCBOM(id(bom), BOM, null);
            assertFalse(data.getResultStatus());
            assertEquals("BOM编码“" + bom.getString("number") + "”，未找到可用的BOM数据。", data.getResultMsg());
        }
    }

    @Test(expected = KDBizException.class)
    public void aLoopingStructureThrows() {
        DynamicObject m1 = base("loop1");
        DynamicObject m2 = base("loop2");
        bom(BOM, m2, 1, entry(m1, UNIT, "1", "1"));
        DynamicObject top = bom(BOM, m1, 1, entry(m2, UNIT, "1", "1"));

        // Unlike the kit batch, a two-material loop in a standard BOM throws instead of giving a
        // failed result.
        SCMCBomHelper.expandSCMCBOM(id(top), BOM, null);
    }
}
