/*
 * Fills display fields on a form's entry and sub-entry rows with text produced by a subclass's
 * translate from each row's source field value. Each public method picks a source-bill entity type
 * from a per-row bill field, a header bill field, a given entity id or a given type, then walks
 * the entry rows and passes each one to bindEntryColNames or, for sub-entries, to bindSubColNames.
 * Those helpers read the raw value, skip null or blank values and a null entity type, and write
 * the result into the display field of the same row. The model and language are fixed at
 * construction and shared by every call.
 */
package kd.mpscmm.msbd.common.trans;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

public abstract class AbstractFormTranslator {
    /**
     * 表单数据模型
     */
    protected final IDataModel model;

    /**
     * 翻译依据的语种
     */
    protected final String langName;

    /**
     * 构造
     *
     * @param model
     * @param langName
     */
    protected AbstractFormTranslator(IDataModel model, String langName) {
        this.model = model;
        this.langName = langName;
    }

    /**
     * Subclasses may override this; by default the source bill's number property serves as the
     * entity id passed to EntityMetadataCache.
     */
    protected String getBillEntity(DynamicObject srcObj) {
        return srcObj.getString("number");
    }

    /**
     * 用来处理单据分录关联单据分录，如采购明细处理采购明细对应采购申请明细显示。
     *
     */
    public void entryToEntryTranslate(String entryKey, String billEntityKey, String fieldkey, String displayKey) {
        int count = model.getEntryRowCount(entryKey);
        DynamicObject srcObj;
        String billEntity;
        MainEntityType billEntityType;
        for (int i = 0; i < count; i++) {
            // Each row can point to a different source bill, so the entity type is looked up once
            // per row; rows with no bill selected are skipped.
            srcObj = (DynamicObject) model.getValue(billEntityKey, i);
            if (srcObj != null) {
                billEntity = getBillEntity(srcObj);
                billEntityType = EntityMetadataCache.getDataEntityType(billEntity);
                bindEntryColNames(i, billEntityType, fieldkey, displayKey);
            }
        }
    }

    /**
     * 用来处理单据头关联分录，如采购申请单表头源单分录显示。
     *
     */
    public void headToEntryTranslate(String entryKey, String billEntityKey, String fieldkey, String displayKey) {
        int count = model.getEntryRowCount(entryKey);
        MainEntityType billEntityType;
        // The bill field is read from the header once, so every entry row is translated against
        // the same entity type; with no header bill, nothing is written.
        DynamicObject srcObj = (DynamicObject) model.getValue(billEntityKey);
        if (srcObj == null) {
            return;
        }
        String billEntity = getBillEntity(srcObj);
        billEntityType = EntityMetadataCache.getDataEntityType(billEntity);
        for (int i = 0; i < count; i++) {
            bindEntryColNames(i, billEntityType, fieldkey, displayKey);
        }
    }

    /**
     * 按指定的单据类型处理分录每一行的字段翻译。
     *
     */
    public void entryTranslate(String entryKey, MainEntityType billEntityType, String fieldkey, String displayKey) {
        int count = model.getEntryRowCount(entryKey);
        for (int i = 0; i < count; i++) {
            bindEntryColNames(i, billEntityType, fieldkey, displayKey);
        }
    }

    /**
     * 处理单据头关联单据子分录
     *
     */
    public void headToSubEntryTranslate(
            String billEntity, String entryKey, String subEntryKey, String fieldkey, String displayKey) {
        if (StringUtils.isEmpty(billEntity)) {
            return;
        }
        int count = model.getEntryRowCount(entryKey);
        for (int i = 0; i < count; i++) {
            subEntryFieldTranslate(entryKey, subEntryKey, i, billEntity, fieldkey, displayKey);
        }
    }

    /**
     * 处理分录关联单据子分录
     *
     */
    public void entryToSubEntryTranslate(
            String entryKey, String billEntityKey, String subEntryKey, String fieldkey, String displayKey) {
        int count = model.getEntryRowCount(entryKey);
        DynamicObject srcObj;
        String billEntity;

        for (int i = 0; i < count; i++) {
            srcObj = (DynamicObject) model.getValue(billEntityKey, i);
            if (srcObj != null) {
                billEntity = getBillEntity(srcObj);
                subEntryFieldTranslate(entryKey, subEntryKey, i, billEntity, fieldkey, displayKey);
            }
        }
    }

    /**
     * 用于处理数据实体上的单个字段翻译
     *
     */
    public void entryFieldTranslate(String entryKey, String billEntity, String key, String displayKey) {
        MainEntityType billEntityType = EntityMetadataCache.getDataEntityType(billEntity);
        int count = model.getEntryRowCount(entryKey);
        for (int i = 0; i < count; i++) {
            bindEntryColNames(i, billEntityType, key, displayKey);
        }
    }

    /**
     * 用于处理子分录上的单个字段翻译
     *
     */
    public void subEntryFieldTranslate(
            String entryKey, String subEntryKey, int entryIndex, String billEntity, String key, String displayKey) {
        MainEntityType billEntityType = EntityMetadataCache.getDataEntityType(billEntity);
        // entryIndex must be a valid row of entryKey, and the size of that parent row's sub-entry
        // collection bounds the inner loop.
        DynamicObject dynamicObject = model.getEntryEntity(entryKey).get(entryIndex);
        int count = dynamicObject.getDynamicObjectCollection(subEntryKey).size();
        for (int i = 0; i < count; i++) {
            bindSubColNames(i, entryIndex, billEntityType, key, displayKey);
        }
    }

    private void bindEntryColNames(int index, MainEntityType billEntityType, String key, String displayKey) {
        // A null field stays null, which is blank, so it never reaches translate.
        String sourceValue = Objects.toString(model.getValue(key, index), null);
        if (billEntityType == null || StringUtils.isBlank(sourceValue))
            return;

        String sourceColName = translate(this.langName, billEntityType, sourceValue);
        // When translate returns the source text unchanged, the display field keeps its current
        // value instead of being overwritten; for example, FieldFormTranslator returns the raw
        // path for zh_CN when a display name is empty.
        if (sourceValue.equals(sourceColName)) {
            return;
        }

        model.setValue(displayKey, sourceColName, index);
    }

    private void bindSubColNames(
            int index, int entryIndex, MainEntityType billEntityType, String key, String displayKey) {
        // index is the sub-entry row and entryIndex its parent entry row, matching the
        // three-argument getValue and the four-argument setValue.
        String sourceValue = Objects.toString(model.getValue(key, index, entryIndex), null);
        if (billEntityType == null || StringUtils.isBlank(sourceValue))
            return;

        String sourceColName = translate(this.langName, billEntityType, sourceValue);

        // Unlike the entry-level helper, this one writes the result even when it equals the source
        // value.
        model.setValue(displayKey, sourceColName, index, entryIndex);
    }

    /**
     * 生成方法，使用指定语种和坐标，根据指定的单据信息和原始字段内容值，生成新的翻译后的列名
     *
     * @param langName 语言
     * @param dt 单据信息
     * @param sourceValue 源字段名，如订单号aa_entryentity.field
     * @return 目标列名，如采购申请单号
     */
    protected abstract String translate(String langName, MainEntityType dt, String sourceValue);
}
