// Stand-in for Realm's RealmObjectProxy (Realm 4.x, not served here), implemented by the generated proxy.
// The in-memory store (io.realm.Realm) does not build proxies.
package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

/**
 * A model object bound to a row of a realm.
 */
public interface RealmObjectProxy extends RealmModel {

    /**
     * Binds the proxy to the realm and row handed over in the realm's object context.
     */
    void realm$injectObjectContext();

    /**
     * @return the binding of the proxy
     */
    ProxyState<?> realmGet$proxyState();

    /**
     * An unmanaged copy made while detaching, with the depth it was made at.
     */
    class CacheData<E extends RealmModel> {
        /**
         * Smallest depth the copy was reached at.
         */
        public int minDepth;
        /**
         * The unmanaged copy.
         */
        public final E object;

        /**
         * @param minDepth depth the copy was made at
         * @param object   the copy
         */
        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
