/*
 * Holds the head values of one expanded BOM: its material, base unit and version, each as an id,
 * number and name, plus the quantity the level was expanded for. Only plain getters and setters
 * exist, so every field stays null until the expansion fills it.
 */
package kd.mpscmm.msbd.common.pojo;

import java.math.BigDecimal;

/**
 * Description: 表示BOM表头的值
 */
public class SCMCBomHeadData {

    /**
     * 物料id
     */
    private Long materialId;

    /**
     * 物料编码
     */
    private String materialNumber;

    /**
     * 物料名称
     */
    private String materialName;

    /**
     * 基本单位id
     */
    private Long baseUnitId;

    /**
     * 基本单位编码
     */
    private String baseUnitNumber;

    /**
     * 基本单位名称
     */
    private String baseUnitName;

    /**
     * BOM版本id
     */
    private Long versionId;

    /**
     * BOM版本编码
     */
    private String versionNumber;

    /**
     * BOM版本名称
     */
    private String versionName;

    /**
     * 展开时的上级物料需求量
     */
    private BigDecimal qty;

    public Long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    public String getMaterialNumber() {
        return materialNumber;
    }

    public void setMaterialNumber(String materialNumber) {
        this.materialNumber = materialNumber;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public Long getBaseUnitId() {
        return baseUnitId;
    }

    public void setBaseUnitId(Long baseUnitId) {
        this.baseUnitId = baseUnitId;
    }

    public String getBaseUnitNumber() {
        return baseUnitNumber;
    }

    public void setBaseUnitNumber(String baseUnitNumber) {
        this.baseUnitNumber = baseUnitNumber;
    }

    public String getBaseUnitName() {
        return baseUnitName;
    }

    public void setBaseUnitName(String baseUnitName) {
        this.baseUnitName = baseUnitName;
    }

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * The tests show a nested level's value equals the parent entry's rounded quantity: parentQty
     * 2 with a 2/1 entry gives a child head quantity of 4.00.
     */
    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }
}
