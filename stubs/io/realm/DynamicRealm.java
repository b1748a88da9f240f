// Stand-in for Realm's DynamicRealm (Realm 4.x, not served here), the store handed to a RealmMigration.
// The in-memory store starts empty at the configured schema version, so there is never an older store to
// migrate and no DynamicRealm is made; the type exists for RealmMigration's signature.
package io.realm;

/**
 * A store seen through its schema, as a migration sees it.
 */
public abstract class DynamicRealm extends BaseRealm {
}
