// Stand-in for Realm's RealmObject (Realm 4.x, not served here), the base class of the models. An object the
// in-memory store holds (see Realm) knows its store, so it can delete itself.
package io.realm;

/**
 * Base class of a model whose objects the store can hold.
 */
public abstract class RealmObject implements RealmModel {

    /**
     * Store that holds this object, null for an object made by the app.
     */
    Realm mRealm;

    /**
     * Removes this stored object from its store. Call inside a transaction.
     */
    public final void deleteFromRealm() {
        if (mRealm == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        mRealm.delete(this);
    }

    /**
     * @return false for an object deleted from its store, true otherwise
     */
    public static boolean isValid(RealmModel object) {
        return !(object instanceof RealmObject) || ((RealmObject) object).mRealm == null
                || ((RealmObject) object).mRealm.holds(object);
    }
}
