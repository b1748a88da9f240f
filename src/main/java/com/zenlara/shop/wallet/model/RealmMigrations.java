/*
 * Realm migration hook that only reads the schema and changes nothing, whatever the versions.
 */
package com.zenlara.shop.wallet.model;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class RealmMigrations implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        realm.getSchema();
    }
}
