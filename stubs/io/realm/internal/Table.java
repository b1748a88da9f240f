// Stand-in for Realm's Table (Realm 4.x, not served here): a table in Realm's native core, which cannot load
// on a desktop JVM. The in-memory store (io.realm.Realm) keeps objects, not tables, so no Table is made; the
// native methods are declared as Realm declares them and fail if called.
package io.realm.internal;

import io.realm.exceptions.RealmException;

/**
 * Rows of one model class.
 */
public abstract class Table {

    /**
     * Row index meaning "no such row".
     */
    public static final long NO_MATCH = -1;

    /**
     * @return the table name
     */
    public abstract String getName();

    /**
     * @return the native core's handle of the table
     */
    public abstract long getNativePtr();

    /**
     * @return the row at the index
     */
    public abstract Row getUncheckedRow(long index);

    /**
     * @return the index of the first row whose cell is empty, or NO_MATCH
     */
    public abstract long findFirstNull(long columnIndex);

    /**
     * @return the index of the first row holding the string, or NO_MATCH
     */
    public abstract long findFirstString(long columnIndex, String value);

    /**
     * Empties a cell.
     */
    public abstract void setNull(long columnIndex, long rowIndex, boolean isDefault);

    /**
     * Writes a string into a cell.
     */
    public abstract void setString(long columnIndex, long rowIndex, String value, boolean isDefault);

    /**
     * Writes an integer into a cell.
     */
    public abstract void setLong(long columnIndex, long rowIndex, long value, boolean isDefault);

    /**
     * Writes a boolean into a cell.
     */
    public abstract void setBoolean(long columnIndex, long rowIndex, boolean value, boolean isDefault);

    /**
     * {@link #findFirstNull} on a table handle.
     */
    public static native long nativeFindFirstNull(long nativeTablePtr, long columnIndex);

    /**
     * {@link #findFirstString} on a table handle.
     */
    public static native long nativeFindFirstString(long nativeTablePtr, long columnIndex, String value);

    /**
     * {@link #setNull} on a table handle.
     */
    public static native void nativeSetNull(long nativeTablePtr, long columnIndex, long rowIndex, boolean isDefault);

    /**
     * {@link #setString} on a table handle.
     */
    public static native void nativeSetString(long nativeTablePtr, long columnIndex, long rowIndex, String value,
            boolean isDefault);

    /**
     * {@link #setLong} on a table handle.
     */
    public static native void nativeSetLong(long nativeTablePtr, long columnIndex, long rowIndex, long value,
            boolean isDefault);

    /**
     * {@link #setBoolean} on a table handle.
     */
    public static native void nativeSetBoolean(long nativeTablePtr, long columnIndex, long rowIndex, boolean value,
            boolean isDefault);

    /**
     * Refuses a second object with the same primary key value.
     */
    public static void throwDuplicatePrimaryKeyException(Object value) {
        throw new RealmException("Primary key value already exists: " + value);
    }
}
