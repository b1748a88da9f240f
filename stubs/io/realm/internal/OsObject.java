// Stand-in for Realm's OsObject (Realm 4.x, not served here). Rows are made by Realm's native core, which
// cannot load on a desktop JVM; the in-memory store (io.realm.Realm) makes none, so the call is declared
// native and fails if made.
package io.realm.internal;

/**
 * Row creation in a table.
 */
public final class OsObject {

    /**
     * Adds a row with the primary key value and returns its index.
     */
    public static native long createRowWithPrimaryKey(Table table, long primaryKeyColumnIndex, Object primaryKeyValue);
}
