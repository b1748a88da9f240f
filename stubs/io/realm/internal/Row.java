// Stand-in for Realm's Row (Realm 4.x, not served here): a row of a table in Realm's native core. The
// in-memory store (io.realm.Realm) keeps objects, not rows, so nothing implements this.
package io.realm.internal;

/**
 * Cells of one row, by column index.
 */
public interface Row {

    /**
     * @return the string in the column
     */
    String getString(long columnIndex);

    /**
     * @return the integer in the column
     */
    long getLong(long columnIndex);

    /**
     * @return the boolean in the column
     */
    boolean getBoolean(long columnIndex);

    /**
     * Empties the cell of the column.
     */
    void setNull(long columnIndex);

    /**
     * Writes a string into the column.
     */
    void setString(long columnIndex, String value);

    /**
     * Writes an integer into the column.
     */
    void setLong(long columnIndex, long value);

    /**
     * Writes a boolean into the column.
     */
    void setBoolean(long columnIndex, boolean value);

    /**
     * @return the table of the row
     */
    Table getTable();

    /**
     * @return the index of the row in its table
     */
    long getIndex();
}
