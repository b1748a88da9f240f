// Stand-in for Realm's RealmConfiguration (Realm 4.x, not served here). Names the in-memory store that
// Realm.getInstance opens: Realm's default store name in the app's files folder. A store starts empty at the
// configured schema version, so there is no older store to migrate and the migration is kept but never run.
package io.realm;

import java.io.File;

/**
 * Which store to open, at which schema version, with which migration.
 */
public class RealmConfiguration {

    /**
     * Realm's default store name.
     */
    private static final String DEFAULT_REALM_NAME = "default.realm";

    /**
     * Path of the store; one store per path.
     */
    final String mPath;
    final long mSchemaVersion;
    final RealmMigration mMigration;

    private RealmConfiguration(Builder builder) {
        mPath = new File(builder.mDirectory, DEFAULT_REALM_NAME).getAbsolutePath();
        mSchemaVersion = builder.mSchemaVersion;
        mMigration = builder.mMigration;
    }

    /**
     * Builds a configuration. {@link Realm#init} must have run first.
     */
    public static class Builder {
        private final File mDirectory;
        private long mSchemaVersion;
        private RealmMigration mMigration;

        /**
         * Starts a configuration of the default store in the app's files folder, at schema version 0, without
         * migration.
         */
        public Builder() {
            if (Realm.sApplicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            mDirectory = Realm.sApplicationContext.getFilesDir();
        }

        /**
         * @param schemaVersion schema version of the models
         * @return this builder
         */
        public Builder schemaVersion(long schemaVersion) {
            // A negative version is accepted here. Realm refuses it with IllegalArgumentException.
            mSchemaVersion = schemaVersion;
            return this;
        }

        /**
         * @param migration migration for a store of an older schema version
         * @return this builder
         */
        public Builder migration(RealmMigration migration) {
            // Null is kept here. Realm refuses a null migration.
            mMigration = migration;
            return this;
        }

        /**
         * @return the configuration
         */
        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
