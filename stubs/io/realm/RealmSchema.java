// Stand-in for Realm's RealmSchema (Realm 4.x, not served here). Only the generated proxy asks it for column
// info, and the in-memory store keeps objects, not columns.
package io.realm;

import io.realm.internal.ColumnInfo;

/**
 * The schema of a store.
 */
public class RealmSchema {

    /**
     * Column info of a model's table. The in-memory store has no tables, so this always throws.
     */
    ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        throw new UnsupportedOperationException("the in-memory store has no columns");
    }
}
