/*
 * Expands a bill of materials into a nested SCMCBomExpandData tree: ordinary BOMs by entity name,
 * and kit BOMs under a fixed entity. The public entry point checks its arguments and reads the
 * optional parameter map. It then confirms that the BOM exists and passes the audit, enable and
 * optional organization filters, and hands the record to a recursive private method. That method
 * copies header fields, keeps only entries valid on the expansion date, and computes each entry
 * quantity from the parent quantity. For each entry material it looks up a child BOM and expands
 * it one level deeper; a cyclic structure throws KDBizException, which the list variant turns into
 * a failed result for that ID.
 */
package kd.mpscmm.msbd.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.mpscmm.msbd.common.enums.BillStatusEnum;
import kd.mpscmm.msbd.common.enums.EnableStatusEnum;
import kd.mpscmm.msbd.common.pojo.SCMCBomEntryData;
import kd.mpscmm.msbd.common.pojo.SCMCBomExpandData;
import kd.mpscmm.msbd.common.pojo.SCMCBomHeadData;

/**
* BOM（包括普通BOM与套件BOM）展开工具
*/
public class SCMCBomHelper {
    /**
     * 无层级控制时，默认最大展开层级数
     */
    private static final int maxExpandLevel = 100;
    /**
     * 套件BOM默认展开层级数
     */
    private static final int kitExpandLevel = 1;

    /**
     * 套件BOM实体标识
     */
    private static final String kitEntityName = "msbd_kitbom";

    /**
     * 功能描述：BOM展开
     * @param masterId BOM的主键ID
     * @param entityName BOM对应的实体标识
     * @param parameters 扩展参数
     *          expandLevel（展开层级数 Integer）：0和1均表示展开一层。
     *          expandDate（展开日期 Date）
     *          parentQty（展开时的上级物料需求量 BigDecimal）：如为null，则默认值为1。
     *          expandOrgId（展开BOM的使用组织ID Long）：值为null表示不过滤，值为0与不过滤效果相同。
     *          customEntryFields（表体自定义字段 List<String>）：需要从BOM的表体中获取的自定义字段。
    */
    public static SCMCBomExpandData expandSCMCBOM(Long masterId, String entityName, Map<String, Object> parameters) {
        // Each early return below hands back this same object, marked failed and carrying a
        // message, so callers read its status instead of getting an exception for missing data.
        SCMCBomExpandData scmcBomExpandData = new SCMCBomExpandData();
        // 参数检查
        if (masterId == null || entityName == null || StringUtils.isEmpty(entityName)) {
            scmcBomExpandData.setResultStatusFail();
            String msg = ResManager.loadKDString("参数错误，请检查必录参数。", "SCMCBomHelper_0", "mpscmm-msbd-common");
            scmcBomExpandData.setResultMsg(msg);
            return scmcBomExpandData;
        }

        // Defaults apply when parameters is null or a key is missing or mapped to null: up to 100
        // levels, the current date and time, parent quantity 1, no organization filter and no
        // custom fields.
        int expandLevel = maxExpandLevel;
        Date expandDate = new Date();
        BigDecimal parentQty = BigDecimal.ONE;
        Long expandOrgId = 0L;
        List<String> customEntryFields = new ArrayList<>(10);
        if (parameters != null) {
            Object objValue;
            // A requested level is used only when it is below 100; 100 or more keeps the default
            // 100, and zero or a negative value becomes 1. Examples: 0 gives 1, 3 gives 3, 150
            // gives 100. The value must be an Integer for the cast to succeed.
            if (((objValue = parameters.get("expandLevel")) != null) && ((Integer) objValue) < maxExpandLevel) {
                expandLevel = (Integer) parameters.get("expandLevel");
                if (expandLevel <= 0) {
                    expandLevel = kitExpandLevel;
                }
            }
            if ((objValue = parameters.get("expandDate")) != null) {
                expandDate = (Date) objValue;
            }
            if ((objValue = parameters.get("parentQty")) != null) {
                parentQty = (BigDecimal) objValue;
            }
            if ((objValue = parameters.get("expandOrgId")) != null) {
                expandOrgId = (Long) objValue;
            }
            objValue = parameters.get("customEntryFields");
            if (objValue != null) {
                customEntryFields = (List<String>) objValue;
            }
        }

        // The first load uses only the ID, so a BOM that exists but is unaudited, disabled or
        // outside the organization can still be named by its number in the second failure message.
        QFilter qFilter1 = new QFilter("id", "=", masterId);
        DynamicObject scmcBom = BusinessDataServiceHelper.loadSingleFromCache(entityName, new QFilter[]{qFilter1});
        if (scmcBom == null) {
            scmcBomExpandData.setBomId(masterId);
            scmcBomExpandData.setResultStatusFail();
            String msg = String.format(ResManager.loadKDString("BomId“%1$s”，未找到可用的BOM数据。", "SCMCBomHelper_1", "mpscmm-msbd-common"), masterId);
            scmcBomExpandData.setResultMsg(msg);
            return scmcBomExpandData;
        }
        String bomNumber = scmcBom.getString("number");

        // The second load repeats the ID filter and adds audit status, enabled status and, for an
        // organization ID other than 0, the platform base data filter for that organization. Its
        // result only decides whether expansion goes ahead; the recursion below receives the
        // record from the first load.
        QFilter qFilter2 = new QFilter("status", "=", BillStatusEnum.AUDIT.getValue());
        QFilter qFilter3 = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
        if (expandOrgId != null && expandOrgId.longValue() != 0L) {
            qFilter3.and(BaseDataServiceHelper.getBaseDataFilter(entityName, expandOrgId));
        }
        DynamicObject scmcBomFiltered = BusinessDataServiceHelper.loadSingleFromCache(entityName, new QFilter[]{qFilter1, qFilter2, qFilter3});
        if (scmcBomFiltered == null) {
            scmcBomExpandData.setBomId(masterId);
            scmcBomExpandData.setBomNumber(bomNumber);
            scmcBomExpandData.setResultStatusFail();
            String msg = String.format(ResManager.loadKDString("BOM编码“%1$s”，未找到可用的BOM数据。", "SCMCBomHelper_3", "mpscmm-msbd-common"), bomNumber);
            scmcBomExpandData.setResultMsg(msg);
            return scmcBomExpandData;
        }

        //设置参数，开始递归
        scmcBomExpandData = setScmcAndHeadData(scmcBomExpandData, scmcBom, expandOrgId, entityName, parentQty, expandLevel, 1, expandDate, new HashSet<>(8), customEntryFields);

        // The recursion starts at level 1 with an empty ancestor set and fills the same result
        // object, so a cycle's KDBizException leaves this method uncaught.
        return scmcBomExpandData;
    }

    /**
     * 功能描述：套件BOM展开，默认只展开一层。
     * @param masterId 套件BOM的主键ID
     * @param parameters 扩展参数
     *          expandLevel（展开层级数 Integer）：未设置时按照一层的方式进行提取。
     *          expandDate（展开日期 Date）
     *          parentQty（展开时的上级物料需求量 BigDecimal）：如为null，则默认值为1。
     *          expandOrgId（展开BOM的使用组织ID Long）：值为null表示不过滤，值为0与不过滤效果相同。
     *          customEntryFields（表体自定义字段 List<String>）：需要从BOM的表体中获取的自定义字段。
    */
    public static SCMCBomExpandData expandOneKitBOM(Long masterId, Map<String, Object> parameters) {
        // A caller-supplied map is changed in place: expandLevel 1 is written into it when that
        // key is absent.
        if (parameters == null) {
            parameters = new HashMap<>(8);
        }
        //未指定展开层级时，默认只展开1层
        if (parameters.get("expandLevel") == null) {
            parameters.put("expandLevel", kitExpandLevel);
        }
        return expandSCMCBOM(masterId, kitEntityName, parameters);
    }

    /**
     * 功能描述：套件BOM展开，默认只展开一层。
     * @param masterIdList 套件BOM的主键ID的列表
     * @param parameters 扩展参数
     *          expandLevel（展开层级数 Integer）：未设置时按照一层的方式进行提取。
     *          expandDate（展开日期 Date）
     *          parentQty（展开时的上级物料需求量 BigDecimal）：如为null，则默认值为1。
     *          expandOrgId（展开BOM的使用组织ID Long）：值为null表示不过滤，值为0与不过滤效果相同。
     *          customEntryFields（表体自定义字段 List<String>）：需要从BOM的表体中获取的自定义字段。
    */
    public static List<SCMCBomExpandData> expandKitBOM(List<Long> masterIdList, Map<String, Object> parameters) {
        // As in the single-ID variant, the caller's map gains expandLevel 1 when it lacks one, and
        // that one map is shared by every ID below.
        if (parameters == null) {
            parameters = new HashMap<>(8);
        }
        //未指定展开层级时，默认只展开1层
        if (parameters.get("expandLevel") == null) {
            parameters.put("expandLevel", kitExpandLevel);
        }

        // Holds one result per input ID, in input order.
        List<SCMCBomExpandData> dataList = new ArrayList<>();
        for (Long masterId : masterIdList) {
            // A cycle found during recursion throws KDBizException; catching it here records a
            // failed result for that ID and lets the remaining IDs still expand. BOMs that are
            // missing or filtered out do not throw and come back as failed results from the call
            // itself.
            try {
                SCMCBomExpandData scmcBomExpandData = expandSCMCBOM(masterId, kitEntityName, parameters);
                dataList.add(scmcBomExpandData);
            }
            catch (KDBizException ex) {
                SCMCBomExpandData scmcBomExpandData = new SCMCBomExpandData();
                scmcBomExpandData.setResultStatusFail();
                scmcBomExpandData.setBomId(masterId);
                String msg = ex.getMessage();
                scmcBomExpandData.setResultMsg(msg);
                dataList.add(scmcBomExpandData);
            }
        }
        return dataList;
    }

    /**
     * 功能描述：递归方法，抽取BOM的表头和表体数据
    */
    private static SCMCBomExpandData setScmcAndHeadData(SCMCBomExpandData scmcBomExpandData, DynamicObject scmcBom, Long expandOrgId, String entityName,
                                                        BigDecimal parentQty, int expandLevel, int nowLevel, Date expandDate,
                                                        Set<Long> bomPath, List<String> customEntryFields) {
        // A null record, result or primary key returns the result untouched, which is how a blank
        // child result can arise.
        if (scmcBom == null || scmcBomExpandData == null || scmcBom.getPkValue() == null) {
            return scmcBomExpandData;
        }
        // Depth cut-off. With expandLevel 1 the root is filled at nowLevel 1, but each child call
        // runs at level 2 and returns its fresh result empty, while the caller has already set
        // hasExpandData to true for that entry.
        if (nowLevel > expandLevel) {
            return scmcBomExpandData;
        }
        // bomPath holds the IDs on the route from the root to this BOM. add returns false when
        // this ID is already an ancestor, as in A to B to A; that is a cycle and aborts the whole
        // expansion.
        if (!bomPath.add((Long) scmcBom.getPkValue())) {
            String msg = ResManager.loadKDString("当前BOM结构出现循环数据，BOM结构错误，展开失败。", "SCMCBomHelper_2", "mpscmm-msbd-common");
            throw new KDBizException(msg);
        }

        //设置展开数据的BOM信息
        scmcBomExpandData.setBomId((Long) scmcBom.getPkValue());
        // Reference fields are copied only when the property exists and the referenced object is
        // non-null, so a partly loaded record leaves the matching setters uncalled.
        if (scmcBom.containsProperty("number")) {
            scmcBomExpandData.setBomNumber(scmcBom.getString("number"));
        }
        if (scmcBom.containsProperty("type")) {
            DynamicObject scmcbomtype = scmcBom.getDynamicObject("type");
            if (scmcbomtype != null) {
                if (scmcbomtype.getPkValue() != null) {
                    scmcBomExpandData.setBomTypeId((Long) scmcbomtype.getPkValue());
                }
                if (scmcbomtype.containsProperty("number")) {
                    scmcBomExpandData.setBomTypeNumber(scmcbomtype.getString("number"));
                }
                if (scmcbomtype.containsProperty("name")) {
                    scmcBomExpandData.setBomTypeName(scmcbomtype.getString("name"));
                }
            }
        }
        if (scmcBom.containsProperty("group")) {
            DynamicObject scmcBomGroup = scmcBom.getDynamicObject("group");
            if (scmcBomGroup != null) {
                if (scmcBomGroup.getPkValue() != null) {
                    scmcBomExpandData.setBomGroupId((Long) scmcBomGroup.getPkValue());
                }
                if (scmcBomGroup.containsProperty("number")) {
                    scmcBomExpandData.setBomGroupNumber(scmcBomGroup.getString("number"));
                }
                if (scmcBomGroup.containsProperty("name")) {
                    scmcBomExpandData.setBomGroupName(scmcBomGroup.getString("name"));
                }
            }
        }
        if (scmcBom.containsProperty("createorg")) {
            DynamicObject createOrg = scmcBom.getDynamicObject("createorg");
            if (createOrg != null) {
                if (createOrg.getPkValue() != null) {
                    scmcBomExpandData.setCreateOrgId((Long) createOrg.getPkValue());
                }
                if (createOrg.containsProperty("number")) {
                    scmcBomExpandData.setCreateOrgNumber(createOrg.getString("number"));
                }
                if (createOrg.containsProperty("name")) {
                    scmcBomExpandData.setCreateOrgName(createOrg.getString("name"));
                }
            }
        }
        if (scmcBom.containsProperty("status")) {
            scmcBomExpandData.setStatus(scmcBom.getString("status"));
        }
        if (scmcBom.containsProperty("enable")) {
            scmcBomExpandData.setEnable(scmcBom.getString("enable"));
        }

        //设置展开数据的表头信息
        SCMCBomHeadData headData = new SCMCBomHeadData();
        // The base unit of the header material is read through the nested material reference and
        // follows the same presence checks.
        if (scmcBom.containsProperty("material")) {
            DynamicObject material = scmcBom.getDynamicObject("material");
            if (material != null) {
                if (material.getPkValue() != null) {
                    headData.setMaterialId((Long) material.getPkValue());
                }
                if (material.containsProperty("number")) {
                    headData.setMaterialNumber(material.getString("number"));
                }
                if (material.containsProperty("name")) {
                    headData.setMaterialName(material.getString("name"));
                }

                //物料 - 基本信息 - 基本单位
                if (material.containsProperty("baseunit")) {
                    DynamicObject baseunit = material.getDynamicObject("baseunit");
                    if (baseunit != null) {
                        if (baseunit.getPkValue() != null) {
                            headData.setBaseUnitId((Long) baseunit.getPkValue());
                        }
                        if (baseunit.containsProperty("number")) {
                            headData.setBaseUnitNumber(baseunit.getString("number"));
                        }
                        if (baseunit.containsProperty("name")) {
                            headData.setBaseUnitName(baseunit.getString("name"));
                        }
                    }
                }
            }
        }
        if (scmcBom.containsProperty("version")) {
            DynamicObject version = scmcBom.getDynamicObject("version");
            if (version != null) {
                if (version.getPkValue() != null) {
                    headData.setVersionId((Long) version.getPkValue());
                }
                if (version.containsProperty("number")) {
                    headData.setVersionNumber(version.getString("number"));
                }
                if (version.containsProperty("name")) {
                    headData.setVersionName(version.getString("name"));
                }
            }
        }
        // parentQty is the demand for this BOM's material: the caller's value at the root, and the
        // parent entry's computed quantity at deeper levels.
        if (parentQty != null) {
            headData.setQty(parentQty);
        }
        scmcBomExpandData.setHeadData(headData);

        //设置展开数据的表体信息
        DynamicObjectCollection entrys = scmcBom.getDynamicObjectCollection("entry");
        // Without an entry collection, the result keeps its header but gets no entry list.
        if (entrys == null) {
            return scmcBomExpandData;
        }

        List<SCMCBomEntryData> entryList = new ArrayList<>(8);
        SCMCBomEntryData entryData;
        Date expValidDate;
        Date expInvalidDate;
        for (DynamicObject entry : entrys) {
            // Entries lacking either date property are skipped before their dates are read.
            if (!entry.containsProperty("entryvaliddate") || !entry.containsProperty("entryinvaliddate")) {
                continue;
            }

            //生效日期或失效日期为空的分录跳过
            expValidDate = entry.getDate("entryvaliddate");
            expInvalidDate = entry.getDate("entryinvaliddate");
            // An entry with an empty valid or invalid date is also dropped, and so is one whose
            // validity period does not cover expandDate.
            if (expValidDate == null || expInvalidDate == null) {
                continue;
            }
            // before and after are strict comparisons, so an expandDate exactly equal to the valid
            // date or to the invalid date still keeps the entry.
            if (expandDate.before(expValidDate) || expandDate.after(expInvalidDate)) {
                continue;
            }

            entryData = new SCMCBomEntryData();

            //物料
            if (entry.containsProperty("entrymaterial")) {
                DynamicObject entrymaterial = entry.getDynamicObject("entrymaterial");
                if (entrymaterial != null) {
                    if (entrymaterial.getPkValue() != null) {
                        entryData.setEntryMaterialId((Long) entrymaterial.getPkValue());
                    }
                    if (entrymaterial.containsProperty("number")) {
                        entryData.setEntryMaterialNumber(entrymaterial.getString("number"));
                    }
                    if (entrymaterial.containsProperty("name")) {
                        entryData.setEntryMaterialName(entrymaterial.getString("name"));
                    }
                }
            }

            //分子、数量1
            if (entry.containsProperty("entryqtynumerator")) {
                entryData.setEntryQtyNumerator(entry.getBigDecimal("entryqtynumerator"));
            }

            //分母、数量2
            if (entry.containsProperty("entryqtydenominator")) {
                entryData.setEntryQtyDenominator(entry.getBigDecimal("entryqtydenominator"));
            }

            //计算数量
            BigDecimal qty = BigDecimal.ZERO;
            BigDecimal qtyNumerator = entryData.getEntryQtyNumerator() == null ? BigDecimal.ZERO : entryData.getEntryQtyNumerator();
            BigDecimal qtyDenominator = entryData.getEntryQtyDenominator() == null ? BigDecimal.ZERO : entryData.getEntryQtyDenominator();
            //数量計算公式：数量1 * 上级物料需求量 / 数量2
            //1、单位
            if (entry.containsProperty("entryunit")) {
                DynamicObject entryunit = entry.getDynamicObject("entryunit");
                if (entryunit != null) {
                    if (entryunit.getPkValue() != null) {
                        entryData.setEntryUnitId((Long) entryunit.getPkValue());
                    }
                    if (entryunit.containsProperty("number")) {
                        entryData.setEntryUnitNumber(entryunit.getString("number"));
                    }
                    if (entryunit.containsProperty("name")) {
                        entryData.setEntryUnitName(entryunit.getString("name"));
                    }
                    // Scale comes from the unit precision, and 0 or an absent property means 10
                    // places. Rounding is half-up unless precisionaccount is 3 (up, away from
                    // zero) or 2 (down, toward zero). Example: parentQty 2, numerator 3,
                    // denominator 7, precision 2 gives 6 / 7 = 0.857…, which becomes 0.86 half-up
                    // or up and 0.85 down.
                    if (qtyDenominator.compareTo(BigDecimal.ZERO) != 0) {
                        //分母不能为0
                        int precision = 10;
                        RoundingMode roundingMode = RoundingMode.HALF_UP;
                        if (entryunit.containsProperty("precision")) {
                            precision = entryunit.getInt("precision");
                            if (precision == 0) {
                                precision = 10;
                            }
                        }
                        if (entryunit.containsProperty("precisionaccount")) {
                            String precisionaccount = entryunit.getString("precisionaccount");
                            if ("3".equals(precisionaccount)) {       //向上取整
                                roundingMode = RoundingMode.UP;
                            } else if ("2".equals(precisionaccount)) {       //向下取整
                                roundingMode = RoundingMode.DOWN;
                            }
                        }
                        // Multiplying before dividing keeps the full product, so only the final
                        // division is rounded.
                        qty = parentQty.multiply(qtyNumerator).divide(qtyDenominator, precision, roundingMode);
                    }
                }
            }
            //2、数量
            entryData.setQty(qty);

            //数量类型
            if (entry.containsProperty("entryqtytype")) {
                entryData.setEntryQtyType(entry.getString("entryqtytype"));
            }

            //生效日期、失效日期
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            entryData.setEntryValidDate(expValidDate);
            entryData.setEntryValidDateStr(simpleDateFormat.format(expValidDate.getTime()));
            entryData.setEntryInvalidDate(expInvalidDate);
            entryData.setEntryInvalidDateStr(simpleDateFormat.format(expInvalidDate.getTime()));

            //通过自定义参数扩展获取自定义字段值
            if (customEntryFields != null && !customEntryFields.isEmpty()) {
                // Only requested fields that exist on this entry are copied, so a missing name is
                // left out of the map rather than stored as null. The map is attached only when
                // the list is non-empty.
                Map<String, Object> custParam = new HashMap<>(customEntryFields.size());
                for (String entryField : customEntryFields) {
                    if (entry.containsProperty(entryField)) {
                        custParam.put(entryField, entry.get(entryField));
                    }
                }
                entryData.setCustParam(custParam);
            }

            // An entry without a material gets hasExpandData false and no child lookup.
            if (entryData.getEntryMaterialId() != null) {
                //递归查询下级BOM
                QFilter qFilter4 = new QFilter("material.id", "=", entryData.getEntryMaterialId());
                QFilter qFilter5 = new QFilter("status", "=", BillStatusEnum.AUDIT.getValue());
                QFilter qFilter6 = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
                if (expandOrgId != null && expandOrgId.longValue() != 0L) {
                    qFilter6.and(BaseDataServiceHelper.getBaseDataFilter(entityName, expandOrgId));
                }
                // Only the listed fields are loaded for child BOMs, requested in descending
                // createtime order. The first entry the returned map iterates is expanded, and any
                // others are ignored.
                Map<Object, DynamicObject> scmcBoms = BusinessDataServiceHelper.loadFromCache(entityName,
                        "id,number,type,group,createorg,status,enable,material,material.baseunit,version,entry.entrymaterial,entry.entryunit,entry.entryqtytype,entry.entryqtynumerator,entry.entryqtydenominator,entry.entryvaliddate,entry.entryinvaliddate,createtime"
                        , new QFilter[]{qFilter4, qFilter5, qFilter6}, "createtime desc");
                if (scmcBoms != null && !scmcBoms.isEmpty()) {
                    entryData.setHasExpandData(Boolean.TRUE);

                    //递归算法 - 从下级BOM中抽取BOM表头表体数据
                    DynamicObject nextLevelScmcBom = scmcBoms.entrySet().iterator().next().getValue();
                    SCMCBomExpandData expandData = new SCMCBomExpandData();
                    // The child receives this entry's qty as its parent quantity, so demand
                    // multiplies down the tree: root 1, entry 2/1 gives 2, and a child entry 3/1
                    // then gives 6. The path set is copied, so siblings that share a sub-BOM are
                    // not mistaken for a cycle; only a repeat along one branch throws.
                    expandData = setScmcAndHeadData(expandData, nextLevelScmcBom, expandOrgId, entityName, qty, expandLevel, nowLevel + 1, expandDate, new HashSet<>(bomPath), customEntryFields);
                    entryData.setExpandData(expandData);
                } else {
                    entryData.setHasExpandData(Boolean.FALSE);
                }
            } else {
                entryData.setHasExpandData(Boolean.FALSE);
            }
            // Each entry that passed the date checks is added, whether or not it expanded.
            entryList.add(entryData);
        }
        scmcBomExpandData.setEntryDataList(entryList);
        return scmcBomExpandData;
    }
}
