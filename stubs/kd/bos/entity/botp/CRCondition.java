package kd.bos.entity.botp;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;

/**
 * Stand-in for the host platform's class of this name: a condition with its expression, its
 * stored text per language, and its filter, read from JSON.
 */
public class CRCondition {

    private String expression;
    private Map<String, String> localeExprTran = new HashMap<>();
    private FilterCondition filterCondition;

    public String getExpression() {
        return expression;
    }

    public Map<String, String> getLocaleExprTran() {
        return localeExprTran;
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }
}
