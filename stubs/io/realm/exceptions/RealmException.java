// Stand-in for Realm's RealmException (Realm 4.x, not served here).
package io.realm.exceptions;

/**
 * Thrown when a store operation is refused.
 */
public class RealmException extends RuntimeException {

    /**
     * @param detailMessage what was refused
     */
    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
