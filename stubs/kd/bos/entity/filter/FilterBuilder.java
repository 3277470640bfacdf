package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's class of this name: builds the filter of a condition as a
 * QFilter whose rows are joined by AND. The stand-in does not check the fields against the entity type.
 */
public class FilterBuilder {

    private final FilterCondition filterCondition;
    private QFilter filter;

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }

    public void buildFilter() {
        filter = null;
        for (FilterCondition.FilterRow row : filterCondition.getFilterRow()) {
            QFilter rowFilter = new QFilter(row.getFieldName(), row.getCompareType(), row.getValue());
            filter = filter == null ? rowFilter : filter.and(rowFilter);
        }
    }

    /** The built filter as text, such as "qty = 1 AND status = 'C'"; empty before building or without rows. */
    public String getFilterString() {
        return filter == null ? "" : filter.toString();
    }
}
