/*
 * Turns a serialized CRCondition stored in a field into readable condition text for the display
 * field.
 */
package kd.mpscmm.msbd.common.trans;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterBuilder;
import kd.mpscmm.msbd.common.utils.ConditionHelper;

public class CRConditionFormTranslator extends FieldFormTranslator {

    /**
     * 创建公式转换器
     *
     * @param model 数据模型
     * @return 公式转换器
     */
    public static CRConditionFormTranslator create(IDataModel model) {
        // Uses the language of the current request context at the moment of creation.
        return new CRConditionFormTranslator(model, RequestContext.get().getLang().name());
    }

    /**
     * 构造
     *
     * @param model
     * @param langName
     */
    protected CRConditionFormTranslator(IDataModel model, String langName) {
        super(model, langName);
    }

    @Override
    protected String translate(String langName, MainEntityType dt, String sourceValue) {
        // sourceValue must be CRCondition JSON; it is parsed again for every row translated.
        CRCondition formula = SerializationUtils.fromJsonString(sourceValue, CRCondition.class);

        // A non-blank stored translation for the language wins; otherwise a filter condition, when
        // present, is rebuilt against the entity name into a filter string, and the raw expression
        // is the last fallback.
        String transFormulaExpr = formula.getLocaleExprTran().get(langName);
        if (transFormulaExpr != null && !StringUtils.isBlank(transFormulaExpr)) {
            return transFormulaExpr;
        }
        final String expression = formula.getExpression();

        // A whitespace-only translation is blank but not empty, so it skips this branch and the
        // raw expression is returned.
        if (StringUtils.isEmpty(transFormulaExpr) && formula.getFilterCondition() != null) {
            FilterBuilder buildFilter = ConditionHelper.buildFilter(dt.getName(), formula);
            return buildFilter.getFilterString();
        }
        return expression;
    }
}
