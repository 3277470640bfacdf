package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Stand-in for the host platform's interface of this name: the data of an open form.
 */
public interface IDataModel {

    /** A head value. */
    Object getValue(String key);

    /** A value of an entry row. */
    Object getValue(String key, int row);

    /** A value of a sub-entry row under the entry row parentRow. */
    Object getValue(String key, int row, int parentRow);

    void setValue(String key, Object value, int row);

    void setValue(String key, Object value, int row, int parentRow);

    int getEntryRowCount(String entryKey);

    DynamicObjectCollection getEntryEntity(String entryKey);
}
