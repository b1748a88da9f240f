// Stand-in for Realm's BaseRealm (Realm 4.x, not served here): what the generated proxy and a migration call
// on a store. The object context is the hand-over the generated proxy's constructor reads; the in-memory
// store does not build proxies, so it stays empty at run time.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;

import java.util.List;

/**
 * Base of {@link Realm} and {@link DynamicRealm}.
 */
public abstract class BaseRealm {

    /**
     * Per-thread hand-over of the realm, row and column info to a proxy under construction.
     */
    static final ThreadLocal<RealmObjectContext> objectContext = ThreadLocal.withInitial(RealmObjectContext::new);

    /**
     * Thread that opened this store.
     */
    final long threadId = Thread.currentThread().getId();

    private final RealmSchema mSchema = new RealmSchema();

    /**
     * @return where the store lives
     */
    public abstract String getPath();

    /**
     * @return the schema of the store
     */
    public RealmSchema getSchema() {
        return mSchema;
    }

    /**
     * Realm refuses use of a closed store here; the in-memory store is never closed, so there is nothing to refuse.
     */
    protected void checkIfValid() {
    }

    /**
     * What a proxy under construction binds to.
     */
    static final class RealmObjectContext {
        private BaseRealm mRealm;
        private Row mRow;
        private ColumnInfo mColumnInfo;
        private boolean mAcceptDefaultValue;
        private List<String> mExcludeFields;

        void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
            mRealm = realm;
            mRow = row;
            mColumnInfo = columnInfo;
            mAcceptDefaultValue = acceptDefaultValue;
            mExcludeFields = excludeFields;
        }

        BaseRealm getRealm() {
            return mRealm;
        }

        Row getRow() {
            return mRow;
        }

        ColumnInfo getColumnInfo() {
            return mColumnInfo;
        }

        boolean getAcceptDefaultValue() {
            return mAcceptDefaultValue;
        }

        List<String> getExcludeFields() {
            return mExcludeFields;
        }

        void clear() {
            set(null, null, null, false, null);
        }
    }
}
