// Stand-in for Realm's Sort (Realm 4.x, not served here).
package io.realm;

/**
 * Order for {@link RealmResults#sort(String, Sort)}.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
