package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Stand-in for the host platform's form data model: a plain model over one bill. An entry value
 * is found in the entry whose rows hold the key; a sub-entry value likewise in the entries of
 * that parent row. An unknown key reads as null and is not written.
 */
public class BillDataModel implements IDataModel {

    private final DynamicObject bill;

    public BillDataModel(DynamicObject bill) {
        this.bill = bill;
    }

    @Override
    public Object getValue(String key) {
        return bill.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject entryRow = entryRow(bill, key, row);
        return entryRow == null ? null : entryRow.get(key);
    }

    @Override
    public Object getValue(String key, int row, int parentRow) {
        DynamicObject subEntryRow = subEntryRow(key, row, parentRow);
        return subEntryRow == null ? null : subEntryRow.get(key);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject entryRow = entryRow(bill, key, row);
        if (entryRow != null) {
            entryRow.set(key, value);
        }
    }

    @Override
    public void setValue(String key, Object value, int row, int parentRow) {
        DynamicObject subEntryRow = subEntryRow(key, row, parentRow);
        if (subEntryRow != null) {
            subEntryRow.set(key, value);
        }
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return bill.getDynamicObjectCollection(entryKey);
    }

    private static DynamicObject entryRow(DynamicObject parent, String key, int row) {
        for (Object value : parent.values()) {
            if (value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).size() > row
                    && ((DynamicObjectCollection) value).get(row).containsProperty(key)) {
                return ((DynamicObjectCollection) value).get(row);
            }
        }
        return null;
    }

    private DynamicObject subEntryRow(String key, int row, int parentRow) {
        for (Object value : bill.values()) {
            if (value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).size() > parentRow) {
                DynamicObject subEntryRow = entryRow(((DynamicObjectCollection) value).get(parentRow), key, row);
                if (subEntryRow != null) {
                    return subEntryRow;
                }
            }
        }
        return null;
    }
}
