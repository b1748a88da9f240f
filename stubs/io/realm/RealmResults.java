// Stand-in for Realm's RealmResults (Realm 4.x, not served here): a list of stored objects (see Realm).
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * Stored objects found by a query.
 */
public class RealmResults<E extends RealmModel> extends ArrayList<E> {

    /**
     * This list can change. Realm's results refuse add and remove.
     */
    RealmResults(Collection<E> objects) {
        super(objects);
    }

    /**
     * Sorts by a field, nulls last; objects with equal values keep their order.
     *
     * @param fieldName name of a field of a comparable type (String, Date, numbers, boolean)
     * @param sortOrder the order
     * @return new results in that order
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Comparator<Comparable> order = sortOrder == Sort.ASCENDING ? Comparator.naturalOrder() : Comparator.reverseOrder();
        RealmResults<E> sorted = new RealmResults<>(this);
        sorted.sort(Comparator.comparing(object -> (Comparable) Realm.fieldValue(object, fieldName), Comparator.nullsLast(order)));
        return sorted;
    }
}
