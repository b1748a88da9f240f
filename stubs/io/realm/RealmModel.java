// Stand-in for Realm's RealmModel (Realm 4.x, not served here).
package io.realm;

/**
 * Marks a class whose objects the store can hold.
 */
public interface RealmModel {
}
