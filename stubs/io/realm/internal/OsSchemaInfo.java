// Stand-in for Realm's OsSchemaInfo (Realm 4.x, not served here): the schema of an opened realm file, which
// the generated proxy reads its column indices from. The in-memory store (io.realm.Realm) has no columns, so
// none is made.
package io.realm.internal;

/**
 * The schemas of the model classes of a realm.
 */
public abstract class OsSchemaInfo {

    /**
     * @param className simple name of a model class
     * @return its schema
     */
    public abstract OsObjectSchemaInfo getObjectSchemaInfo(String className);
}
