// Stand-in for Realm's RealmFieldType (Realm 4.x, not served here): the column types the generated proxy names.
package io.realm;

/**
 * Type of a persisted property.
 */
public enum RealmFieldType {
    INTEGER,
    BOOLEAN,
    STRING
}
