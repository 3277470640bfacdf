package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's class of this name: the rows of a filter, "field op value",
 * all of which must hold.
 */
public class FilterCondition {

    private List<FilterRow> filterRow = new ArrayList<>();

    public List<FilterRow> getFilterRow() {
        return filterRow;
    }

    /**
     * One row of the filter.
     */
    public static class FilterRow {

        private String fieldName;
        private String compareType;
        private String value;

        public String getFieldName() {
            return fieldName;
        }

        public String getCompareType() {
            return compareType;
        }

        public String getValue() {
            return value;
        }
    }
}
