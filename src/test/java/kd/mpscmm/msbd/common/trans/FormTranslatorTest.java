/*
 * Checks the form translators against the stub platform classes. registerMetadata fills the
 * metadata cache once with a material entity and a source-bill entity. open builds a bill whose
 * entry and sub-entry rows start with display cells set to "old". Each test runs one translator
 * over the model and then reads the display cells straight from the bill, so a cell still reading
 * "old" is one the translator skipped. The language is a static context value, so chinese resets
 * it before each test, and some tests switch it to English midway.
 */
package kd.mpscmm.msbd.common.trans;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.BillDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.lang.Lang;

public class FormTranslatorTest {

    /**
     * SRC is both the registered entity name and the number of SRC_BILL. As the assertions show,
     * rows whose srcbill is SRC_BILL are resolved against this entity, while rows with a null
     * srcbill are left unchanged.
     */
    private static final String SRC = "msbd_srcbill";
    private static final DynamicObject SRC_BILL = new DynamicObject().set("number", SRC);

    private DynamicObject bill;
    private BillDataModel model;

    private static Map<String, String> names(String zh, String en) {
        Map<String, String> names = new HashMap<>();
        names.put("zh_CN", zh);
        names.put("en_US", en);
        return names;
    }

    private static Map<String, Object> operate(String key, Map<String, String> name) {
        Map<String, Object> operate = new HashMap<>();
        operate.put("key", key);
        operate.put("name", name);
        return operate;
    }

    /**
     * "material" is a base-data field pointing at bd_material, so a path can continue into
     * baseunit. "remark" gets a display-name map whose values are both null, which the segment
     * tests rely on.
     */
    @BeforeClass
    public static void registerMetadata() {
        EntityMetadataCache.register(new MainEntityType("bd_material", new FieldProp("baseunit", names("基本单位", "Base unit"))),
                Collections.emptyList());
        EntityMetadataCache.register(new MainEntityType(SRC,
                        new BasedataProp("material", names("物料", "Material"), "bd_material"),
                        new FieldProp("qty", names("数量", "Qty")),
                        new FieldProp("remark", names(null, null))),
                Arrays.asList(operate("save", names("保存", "Save")), operate("audit", names("审核", "Audit"))));
    }

    private static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.asList(rows));
        return collection;
    }

    /** An entry row: its related bill, source column, display column and sub-entry rows. */
    private static DynamicObject row(DynamicObject srcBill, String source, String... subSources) {
        DynamicObjectCollection subRows = rows(Arrays.stream(subSources)
                .map(s -> new DynamicObject().set("subsource", s).set("subdisplay", "old")).toArray(DynamicObject[]::new));
        // display and subdisplay start as "old" so that an assertion can tell a skipped cell from
        // a written one.
        return new DynamicObject().set("srcbill", srcBill).set("source", source).set("display", "old").set("subentry", subRows);
    }

    private void open(DynamicObject... rows) {
        bill = new DynamicObject().set("headbill", SRC_BILL).set("entryentity", rows(rows));
        model = new BillDataModel(bill);
    }

    private List<Object> display() {
        // Reads the bill directly rather than through the model, so the result shows what setValue
        // actually stored.
        return bill.getDynamicObjectCollection("entryentity").stream().map(r -> r.get("display")).collect(Collectors.toList());
    }

    private List<Object> subDisplay(int row) {
        return bill.getDynamicObjectCollection("entryentity").get(row).getDynamicObjectCollection("subentry").stream()
                .map(r -> r.get("subdisplay")).collect(Collectors.toList());
    }

    /**
     * RequestContext keeps one shared instance, so without this reset a test that switched to
     * English would change the results of every test run after it.
     */
    @Before
    public void chinese() {
        RequestContext.get().setLang(Lang.zh_CN);
    }

    @Test
    public void fieldTranslatorNamesAPathThroughBaseData() {
        open(row(SRC_BILL, "material.baseunit"), row(null, "qty"), row(SRC_BILL, "qty"));

        FieldFormTranslator.create(model).entryToEntryTranslate("entryentity", "srcbill", "source", "display");

        // "material.baseunit" gives the Chinese name of material, then follows its base entity
        // bd_material to name baseunit: "物料.基本单位". The second row has no related bill and keeps
        // "old".
        assertEquals(Arrays.asList("物料.基本单位", "old", "数量"), display());
    }

    @Test
    public void opNameTranslatorKeepsKnownOperationsInOrder() {
        open(row(null, "audit,unknown,save"), row(null, "unknown"));

        OpNameFormTranslator.create(model).headToEntryTranslate("entryentity", "headbill", "source", "display");

        // Unknown keys are dropped and the order in the source (audit before save) is kept, not
        // the registration order. A row holding only unknown keys is overwritten with an empty
        // string rather than left as "old".
        assertEquals(Arrays.asList("审核,保存", ""), display());
    }

    @Test
    public void conditionTranslatorUsesStoredTextElseFilterElseExpression() {
        open(row(null, "{\"expression\":\"qty > 1\",\"localeExprTran\":{\"zh_CN\":\"数量大于1\"},"
                        + "\"filterCondition\":{\"filterRow\":[{\"fieldName\":\"qty\",\"compareType\":\"=\",\"value\":\"1\"}]}}"),
                row(null, "{\"expression\":\"qty > 1\",\"filterCondition\":{\"filterRow\":["
                        + "{\"fieldName\":\"qty\",\"compareType\":\"=\",\"value\":\"1\"},"
                        + "{\"fieldName\":\"material.number\",\"compareType\":\"!=\",\"value\":\"M1\"}]}}"),
                row(null, "{\"expression\":\"qty > 1\",\"localeExprTran\":{\"en_US\":\"Qty over 1\"}}"),
                row(null, null));

        CRConditionFormTranslator.create(model).entryFieldTranslate("entryentity", SRC, "source", "display");

        // Row 1 has stored Chinese text, which wins over its filter. Row 2 has no text, so its
        // filter rows are joined by AND with quoted values. Row 3 has only English text and no
        // filter, so the raw expression is used. The null source leaves row 4 as "old".
        assertEquals(Arrays.asList("数量大于1", "qty = '1' AND material.number != 'M1'", "qty > 1", "old"), display());
    }

    @Test
    public void aSegmentWithoutDisplayNameIsKeptInChineseAndNamedByKeyElsewhere() {
        MainEntityType type = EntityMetadataCache.getDataEntityType(SRC);
        open(row(null, "qty.remark"));
        FieldFormTranslator.create(model).entryTranslate("entryentity", type, "source", "display");
        // remark has no Chinese display name, so under zh_CN nothing is written. Under en_US, qty
        // is named and remark falls back to its key.
        assertEquals(Collections.singletonList("old"), display());

        RequestContext.get().setLang(Lang.en_US);
        FieldFormTranslator.create(model).entryTranslate("entryentity", type, "source", "display");
        assertEquals(Collections.singletonList("Qty.remark"), display());
    }

    @Test
    public void subEntryWalksWriteEverySubRow() {
        open(row(SRC_BILL, "x", "qty", "qty.remark"), row(null, "x", "qty"));
        FieldFormTranslator translator = FieldFormTranslator.create(model);

        translator.headToSubEntryTranslate("", "entryentity", "subentry", "subsource", "subdisplay");
        // An empty entity name writes nothing to any sub-row.
        assertEquals(Arrays.asList("old", "old"), subDisplay(0));

        translator.entryToSubEntryTranslate("entryentity", "srcbill", "subentry", "subsource", "subdisplay");
        // Only parent row 0, which has a related bill, is translated. There the path with the
        // unnamed remark segment is written as its key, whereas entryTranslate above left such a
        // cell as "old".
        assertEquals(Arrays.asList("数量", "qty.remark"), subDisplay(0));
        assertEquals(Collections.singletonList("old"), subDisplay(1));

        translator.headToSubEntryTranslate(SRC, "entryentity", "subentry", "subsource", "subdisplay");
        // Naming the entity directly also reaches row 1, whose srcbill is null.
        assertEquals(Collections.singletonList("数量"), subDisplay(1));

        RequestContext.get().setLang(Lang.en_US);
        // Translates the sub-rows of parent row 0 only, now in English.
        FieldFormTranslator.create(model).subEntryFieldTranslate("entryentity", "subentry", 0, SRC, "subsource", "subdisplay");
        assertEquals(Arrays.asList("Qty", "Qty.remark"), subDisplay(0));
    }
}
