// Stand-in for Realm's OsObjectSchemaInfo (Realm 4.x, not served here): the persisted properties of one model
// class, in column order. Only the generated proxy builds one.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.List;

/**
 * The persisted properties of one model class.
 */
public class OsObjectSchemaInfo {

    /**
     * Property names; a property's column index is its position.
     */
    final List<String> mPropertyNames;

    private OsObjectSchemaInfo(List<String> propertyNames) {
        mPropertyNames = propertyNames;
    }

    /**
     * Collects the properties of one model class.
     */
    public static class Builder {
        private final List<String> mPropertyNames;

        /**
         * @param className                 simple name of the model class
         * @param persistedPropertyCapacity number of persisted properties
         * @param computedPropertyCapacity  number of computed properties
         */
        public Builder(String className, int persistedPropertyCapacity, int computedPropertyCapacity) {
            mPropertyNames = new ArrayList<>(persistedPropertyCapacity);
        }

        /**
         * Adds the next column.
         *
         * @return this builder
         */
        public Builder addPersistedProperty(String name, RealmFieldType type, boolean isPrimaryKey, boolean isIndexed,
                boolean isRequired) {
            // Only the name is kept. The type and the key, index and required flags are ignored,
            // though Realm's schema records them.
            mPropertyNames.add(name);
            return this;
        }

        /**
         * @return the schema
         */
        public OsObjectSchemaInfo build() {
            return new OsObjectSchemaInfo(mPropertyNames);
        }
    }
}
