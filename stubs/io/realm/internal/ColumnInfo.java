// Stand-in for Realm's ColumnInfo (Realm 4.x, not served here): the base of the generated proxy's column index
// holder. Only the generated proxy uses it.
package io.realm.internal;

/**
 * Column indices of one model class; subclasses keep one field per column.
 */
public abstract class ColumnInfo {

    /**
     * @param mapSize number of columns
     */
    protected ColumnInfo(int mapSize) {
    }

    /**
     * @param src     the column info copied by the subclass
     * @param mutable whether the copy may change
     */
    protected ColumnInfo(ColumnInfo src, boolean mutable) {
    }

    /**
     * @return the column index of the property in the schema, -1 when it has none
     */
    protected final long addColumnDetails(String columnName, OsObjectSchemaInfo objectSchemaInfo) {
        return objectSchemaInfo.mPropertyNames.indexOf(columnName);
    }

    /**
     * @return a copy of this column info
     */
    protected abstract ColumnInfo copy(boolean mutable);

    /**
     * Copies the column indices of src into dst.
     */
    protected abstract void copy(ColumnInfo src, ColumnInfo dst);
}
