// Stand-in for Realm's RealmQuery (Realm 4.x, not served here): filters the stored objects of one model class
// (see Realm); the results are the stored objects themselves.
package io.realm;

import java.util.List;
import java.util.Objects;

/**
 * A query over the stored objects of one model class.
 */
public class RealmQuery<E extends RealmModel> {

    /**
     * Stored objects that match every condition so far, in stored order.
     */
    private final List<E> mMatches;

    RealmQuery(List<E> objects) {
        mMatches = objects;
    }

    /**
     * Keeps the objects whose field equals the value.
     *
     * @param fieldName name of a String field
     * @param value     the value (null matches null)
     * @return this query
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return keepEqual(fieldName, value);
    }

    /**
     * Keeps the objects whose field equals the value.
     *
     * @param fieldName name of an int or Integer field
     * @param value     the value (null matches null)
     * @return this query
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return keepEqual(fieldName, value);
    }

    /**
     * @return the matching stored objects
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(mMatches);
    }

    /**
     * @return the first matching stored object, or null when none matches
     */
    public E findFirst() {
        return mMatches.isEmpty() ? null : mMatches.get(0);
    }

    private RealmQuery<E> keepEqual(String fieldName, Object value) {
        // This is plain equals, so an Integer value never matches a long or Long field, which
        // Realm compares by number.
        mMatches.removeIf(object -> !Objects.equals(Realm.fieldValue(object, fieldName), value));
        return this;
    }
}
