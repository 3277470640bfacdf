package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's class of this name, over one in-memory store of records per
 * entity, keyed by id. A record is joined row by row with its entries, as a database join would,
 * so the filters of one query must hold on the same entry row.
 */
public class BusinessDataServiceHelper {

    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    /** Puts records into the store, replacing those with the same id (the caller's part). */
    public static void save(String entityName, DynamicObject... records) {
        for (DynamicObject record : records) {
            STORE.computeIfAbsent(entityName, k -> new LinkedHashMap<>()).put(record.getPkValue(), record);
        }
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        List<DynamicObject[]> rows = select(entityName, filters, null);
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadFromCache(entityName, selectProperties, filters, null);
    }

    /** The matching records, in the order given (such as "createtime desc"), holding only the selected properties. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject[] row : select(entityName, filters, orderBy)) {
            result.putIfAbsent(row[0].getPkValue(), project(row[0], selectProperties));
        }
        return result;
    }

    /** The joined rows on which all filters hold: each is {record, record with one row in place of each entry}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<DynamicObject[]> select(String entityName, QFilter[] filters, String orderBy) {
        List<DynamicObject[]> rows = new ArrayList<>();
        for (DynamicObject record : STORE.getOrDefault(entityName, Collections.emptyMap()).values()) {
            List<DynamicObject> joined = Collections.singletonList(record);
            for (Map.Entry<String, Object> property : record.entrySet()) {
                if (!(property.getValue() instanceof DynamicObjectCollection) || ((List<?>) property.getValue()).isEmpty()) {
                    continue;
                }
                List<DynamicObject> next = new ArrayList<>();
                for (DynamicObject row : joined) {
                    for (DynamicObject entryRow : (DynamicObjectCollection) property.getValue()) {
                        DynamicObject copy = new DynamicObject();
                        copy.putAll(row);
                        next.add(copy.set(property.getKey(), entryRow));
                    }
                }
                joined = next;
            }
            for (DynamicObject row : joined) {
                if (Arrays.stream(filters).allMatch(filter -> filter.test(path -> valueOf(row, path)))) {
                    rows.add(new DynamicObject[]{record, row});
                }
            }
        }
        if (orderBy != null) {
            Comparator<DynamicObject[]> order = (a, b) -> 0;
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                Comparator<DynamicObject[]> next = Comparator.comparing(row -> (Comparable) valueOf(row[1], parts[0]),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? next.reversed() : next);
            }
            rows.sort(order);
        }
        return rows;
    }

    /** The value at a dotted path such as "material.baseunit.id"; null where the path breaks off. */
    static Object valueOf(DynamicObject row, String path) {
        Object value = row;
        for (String name : path.split("\\.")) {
            if (!(value instanceof DynamicObject)) {
                return null;
            }
            value = ((DynamicObject) value).get(name);
        }
        return value;
    }

    private static DynamicObject project(DynamicObject record, String selectProperties) {
        DynamicObject copy = new DynamicObject().set("id", record.getPkValue());
        for (String field : selectProperties.split(",")) {
            String[] path = field.trim().split("\\.");
            Object value = record.get(path[0]);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection source = (DynamicObjectCollection) value;
                DynamicObjectCollection rows = (DynamicObjectCollection) copy.computeIfAbsent(path[0], k -> new DynamicObjectCollection());
                for (int i = 0; i < source.size(); i++) {
                    if (rows.size() <= i) {
                        rows.add(new DynamicObject().set("id", source.get(i).getPkValue()));
                    }
                    if (path.length > 1 && source.get(i).containsProperty(path[1])) {
                        rows.get(i).set(path[1], source.get(i).get(path[1]));
                    }
                }
            } else if (record.containsProperty(path[0])) {
                copy.set(path[0], value);
            }
        }
        return copy;
    }
}
