package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's class of this name: one condition "property cp value"
 * (cp is =, !=, in or not in) with the filters added by and/or, evaluated left to right.
 * A numeric property name is a literal (so "1 = 1" holds); a base-data value compares by its id.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"AND", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"OR", filter});
        return this;
    }

    /**
     * Evaluates this filter on one row.
     *
     * @param valueOf gives the value of a property path on that row
     */
    public boolean test(Function<String, Object> valueOf) {
        Object actual = property.matches("\\d+") ? Long.valueOf(property) : valueOf.apply(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        boolean result;
        switch (cp.toLowerCase()) {
            case "=":
                result = same(actual, value);
                break;
            case "!=":
                result = !same(actual, value);
                break;
            case "in":
                result = contains(actual);
                break;
            case "not in":
                result = !contains(actual);
                break;
            // In this stub only =, !=, in and not in are evaluated, and any other compare type
            // throws. The platform QFilter also accepts operators such as > and <.
            default:
                throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(valueOf);
            result = "AND".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean contains(Object actual) {
        for (Object item : (Collection<?>) value) {
            if (same(actual, item)) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return a.toString().equals(b.toString());
    }

    private static String text(Object value) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(QFilter::text).collect(Collectors.joining(",", "(", ")"));
        }
        return value instanceof String ? "'" + value + "'" : String.valueOf(value);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(property + " " + cp + " " + text(value));
        for (Object[] nest : nests) {
            QFilter filter = (QFilter) nest[1];
            builder.append(' ').append(nest[0]).append(' ')
                    .append(filter.nests.isEmpty() ? filter.toString() : "(" + filter + ")");
        }
        return builder.toString();
    }
}
