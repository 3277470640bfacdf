/*
 * Holds one BOM entry row as a plain mutable bean: material and unit identity (id, number, name),
 * quantity settings, validity dates, an optional nested expansion and a free-form parameter map.
 * Each accessor reads or writes its field directly, with no validation, defaulting or conversion,
 * so every field starts null and callers must fill each value they need.
 */
package kd.mpscmm.msbd.common.pojo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * Description: 表示一行BOM分录的值
 */
public class SCMCBomEntryData {

    /**
     * 物料id
     */
    private Long entryMaterialId;

    /**
     * 物料编码
     */
    private String entryMaterialNumber;

    /**
     * 物料名称
     */
    private String entryMaterialName;

    /**
     * 物料单位
     */
    private Long entryUnitId;

    /**
     * 单位编码
     */
    private String entryUnitNumber;

    /**
     * 单位名称
     */
    private String entryUnitName;

    /**
     * 物料在当前bom成品下的基本数量
     */
    private BigDecimal qty;

    /**
     * 用量类型
     */
    private String entryQtyType;

    /**
     * 定量用量分子
     */
    private BigDecimal entryQtyNumerator;

    /**
     * 定量用量分母
     */
    private BigDecimal entryQtyDenominator;

    /**
     * 生效日期
     */
    private Date entryValidDate;

    /**
     * 生效日期(数据格式化后）
     */
    private String entryValidDateStr;


    /**
     * 失效日期
     */
    private Date entryInvalidDate;

    /**
     * 失效日期(数据格式化后）
     */
    private String entryInvalidDateStr;


    /**
     * 展开数据（子数层级数据）
     */
    private SCMCBomExpandData expandData;

    /**
     * 是否有子层级数据
     */
    private Boolean isHasExpandData;

    /**
     * 自定义参数，key-value不限，子类可自由扩展
     */
    private Map<String, Object> custParam;


    public Long getEntryMaterialId() {
        return entryMaterialId;
    }

    public void setEntryMaterialId(Long entryMaterialId) {
        this.entryMaterialId = entryMaterialId;
    }

    public String getEntryMaterialNumber() {
        return entryMaterialNumber;
    }

    public void setEntryMaterialNumber(String entryMaterialNumber) {
        this.entryMaterialNumber = entryMaterialNumber;
    }

    public String getEntryMaterialName() {
        return entryMaterialName;
    }

    public void setEntryMaterialName(String entryMaterialName) {
        this.entryMaterialName = entryMaterialName;
    }

    public Long getEntryUnitId() {
        return entryUnitId;
    }

    public void setEntryUnitId(Long entryUnitId) {
        this.entryUnitId = entryUnitId;
    }

    public String getEntryUnitNumber() {
        return entryUnitNumber;
    }

    public void setEntryUnitNumber(String entryUnitNumber) {
        this.entryUnitNumber = entryUnitNumber;
    }

    public String getEntryUnitName() {
        return entryUnitName;
    }

    public void setEntryUnitName(String entryUnitName) {
        this.entryUnitName = entryUnitName;
    }

    /**
     * The quantity type is kept exactly as given; nothing here ties it to qty or to the numerator
     * and denominator, so callers must keep those values consistent themselves.
     */
    public String getEntryQtyType() {
        return entryQtyType;
    }

    public void setEntryQtyType(String entryQtyType) {
        this.entryQtyType = entryQtyType;
    }

    public BigDecimal getEntryQtyNumerator() {
        return entryQtyNumerator;
    }

    /**
     * Numerator and denominator are stored separately and never divided here, so a zero or null
     * denominator only matters wherever the ratio is computed.
     */
    public void setEntryQtyNumerator(BigDecimal entryQtyNumerator) {
        this.entryQtyNumerator = entryQtyNumerator;
    }

    public BigDecimal getEntryQtyDenominator() {
        return entryQtyDenominator;
    }

    public void setEntryQtyDenominator(BigDecimal entryQtyDenominator) {
        this.entryQtyDenominator = entryQtyDenominator;
    }

    public Date getEntryValidDate() {
        return entryValidDate;
    }

    /**
     * Setting the Date does not update entryValidDateStr; the formatted text must be set on its
     * own, or it keeps whatever value it had before.
     */
    public void setEntryValidDate(Date entryValidDate) {
        this.entryValidDate = entryValidDate;
    }

    public String getEntryValidDateStr() {
        return entryValidDateStr;
    }

    public void setEntryValidDateStr(String entryValidDateStr) {
        this.entryValidDateStr = entryValidDateStr;
    }

    public Date getEntryInvalidDate() {
        return entryInvalidDate;
    }

    /**
     * As with the valid date, entryInvalidDateStr is independent of this Date and is not changed
     * when it is set.
     */
    public void setEntryInvalidDate(Date entryInvalidDate) {
        this.entryInvalidDate = entryInvalidDate;
    }

    public String getEntryInvalidDateStr() {
        return entryInvalidDateStr;
    }

    public void setEntryInvalidDateStr(String entryInvalidDateStr) {
        this.entryInvalidDateStr = entryInvalidDateStr;
    }

    /**
     * The field is named isHasExpandData, but this accessor pair is named getHasExpandData and
     * setHasExpandData, so bean-based binding sees a property called hasExpandData. Because it is
     * a Boolean, it returns null until set, and nothing keeps it in step with expandData.
     */
    public Boolean getHasExpandData() {
        return this.isHasExpandData;
    }

    public void setHasExpandData(Boolean hasExpandData) {
        this.isHasExpandData = hasExpandData;
    }

    public SCMCBomExpandData getExpandData() {
        return expandData;
    }

    /**
     * The child-level structure is stored by reference, so later changes to the passed object are
     * visible through this entry.
     */
    public void setExpandData(SCMCBomExpandData expandData) {
        this.expandData = expandData;
    }

    public BigDecimal getQty() {
        return qty;
    }

    /**
     * qty is set independently of the numerator and denominator; this class derives no quantity
     * from them.
     */
    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public Map<String, Object> getCustParam() {
        return custParam;
    }

    /**
     * The map is assigned by reference, so the caller and this entry share it; it stays null
     * unless set, so readers of getCustParam must handle null.
     */
    public void setCustParam(Map<String, Object> custParam) {
        this.custParam = custParam;
    }
}
