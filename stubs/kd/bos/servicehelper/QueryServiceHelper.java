package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's class of this name: flat, distinct rows from the store of
 * BusinessDataServiceHelper. A field is "path" or "path alias"; a base-data value gives its id.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject[] row : BusinessDataServiceHelper.select(entityName, filters, null)) {
            DynamicObject flat = new DynamicObject();
            for (String field : selectFields.split(",")) {
                String[] parts = field.trim().split("\\s+");
                Object value = BusinessDataServiceHelper.valueOf(row[1], parts[0]);
                flat.set(parts[parts.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            if (!result.contains(flat)) {
                result.add(flat);
            }
        }
        return result;
    }
}
