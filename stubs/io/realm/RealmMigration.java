// Stand-in for Realm's RealmMigration (Realm 4.x, not served here).
package io.realm;

/**
 * Brings a store from an older schema version up to the configured one.
 */
public interface RealmMigration {

    /**
     * @param realm      the store being migrated
     * @param oldVersion schema version of the store
     * @param newVersion schema version of the configuration
     */
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
