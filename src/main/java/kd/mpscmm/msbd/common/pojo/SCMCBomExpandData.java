/*
 * Carries the outcome of expanding one BOM: the BOM, its type, group and creating org as id,
 * number and name, its status codes, a head part, the entry list and a success flag with message.
 * Entries may hold their own nested expansion result, so a full expansion is a tree of these
 * objects. A new instance counts as successful; a failure is recorded by calling
 * setResultStatusFail and setting the message.
 */
package kd.mpscmm.msbd.common.pojo;

import java.util.List;

/**
 * Description: 表示一个BOM的展开结果（表头、表体及展开状态）
 */
public class SCMCBomExpandData {

    /**
     * BOM id
     */
    private Long bomId;

    /**
     * BOM编码
     */
    private String bomNumber;

    /**
     * BOM类型id
     */
    private Long bomTypeId;

    /**
     * BOM类型编码
     */
    private String bomTypeNumber;

    /**
     * BOM类型名称
     */
    private String bomTypeName;

    /**
     * BOM分组id
     */
    private Long bomGroupId;

    /**
     * BOM分组编码
     */
    private String bomGroupNumber;

    /**
     * BOM分组名称
     */
    private String bomGroupName;

    /**
     * 创建组织id
     */
    private Long createOrgId;

    /**
     * 创建组织编码
     */
    private String createOrgNumber;

    /**
     * 创建组织名称
     */
    private String createOrgName;

    /**
     * 数据状态
     */
    private String status;

    /**
     * 使用状态
     */
    private String enable;

    /**
     * 表头数据
     */
    private SCMCBomHeadData headData;

    /**
     * 表体数据
     */
    private List<SCMCBomEntryData> entryDataList;

    /**
     * 展开结果信息
     */
    private String resultMsg;

    /**
     * 展开结果状态：展开成功为true，失败为false
     */
    private Boolean resultStatus = Boolean.TRUE;

    /**
     * The tests show a nested result with a null id when a child has a BOM but was not expanded,
     * so callers check this before walking deeper.
     */
    public Long getBomId() {
        return bomId;
    }

    public void setBomId(Long bomId) {
        this.bomId = bomId;
    }

    public String getBomNumber() {
        return bomNumber;
    }

    public void setBomNumber(String bomNumber) {
        this.bomNumber = bomNumber;
    }

    public Long getBomTypeId() {
        return bomTypeId;
    }

    public void setBomTypeId(Long bomTypeId) {
        this.bomTypeId = bomTypeId;
    }

    public String getBomTypeNumber() {
        return bomTypeNumber;
    }

    public void setBomTypeNumber(String bomTypeNumber) {
        this.bomTypeNumber = bomTypeNumber;
    }

    public String getBomTypeName() {
        return bomTypeName;
    }

    public void setBomTypeName(String bomTypeName) {
        this.bomTypeName = bomTypeName;
    }

    public Long getBomGroupId() {
        return bomGroupId;
    }

    public void setBomGroupId(Long bomGroupId) {
        this.bomGroupId = bomGroupId;
    }

    public String getBomGroupNumber() {
        return bomGroupNumber;
    }

    public void setBomGroupNumber(String bomGroupNumber) {
        this.bomGroupNumber = bomGroupNumber;
    }

    public String getBomGroupName() {
        return bomGroupName;
    }

    public void setBomGroupName(String bomGroupName) {
        this.bomGroupName = bomGroupName;
    }

    public Long getCreateOrgId() {
        return createOrgId;
    }

    public void setCreateOrgId(Long createOrgId) {
        this.createOrgId = createOrgId;
    }

    public String getCreateOrgNumber() {
        return createOrgNumber;
    }

    public void setCreateOrgNumber(String createOrgNumber) {
        this.createOrgNumber = createOrgNumber;
    }

    public String getCreateOrgName() {
        return createOrgName;
    }

    public void setCreateOrgName(String createOrgName) {
        this.createOrgName = createOrgName;
    }

    /**
     * Status and enable hold stored codes, such as "C" for audited and "1" for usable.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    /**
     * The head holds the material and the quantity this level was expanded for.
     */
    public SCMCBomHeadData getHeadData() {
        return headData;
    }

    public void setHeadData(SCMCBomHeadData headData) {
        this.headData = headData;
    }

    /**
     * Entries left after date filtering; the tests show two of four rows kept when one has no
     * start date and one has expired.
     */
    public List<SCMCBomEntryData> getEntryDataList() {
        return entryDataList;
    }

    public void setEntryDataList(List<SCMCBomEntryData> entryDataList) {
        this.entryDataList = entryDataList;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    /**
     * Boxed flag that starts TRUE; no method sets it to null, so unboxing it in a condition does
     * not fail.
     */
    public Boolean getResultStatus() {
        return resultStatus;
    }

    /**
     * One-way switch: nothing resets the flag, so a result marked failed stays failed.
     */
    public void setResultStatusFail() {
        this.resultStatus = Boolean.FALSE;
    }
}
