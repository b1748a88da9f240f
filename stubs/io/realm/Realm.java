// Stand-in for Realm (Realm 4.x, not served here; its native core cannot load on a desktop JVM): an in-memory
// store of model objects, one per configuration path (the app's files folder and Realm's default name), kept
// by model class and by the value of each model's @PrimaryKey field. Queries return the stored objects
// themselves, so setters called on them inside a transaction change the store, as on Realm's managed objects.
// insertOrUpdate copies the field values of the given object into the stored object with the same key, or
// stores a copy. The row-level members the generated proxy calls (getTable, createObjectInternal) are refused:
// the store keeps objects, not tables.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.internal.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A store of model objects. Writes (insertOrUpdate, copyToRealm, deleteFromRealm and setters on stored
 * objects) belong between {@link #beginTransaction()} and {@link #commitTransaction()}.
 */
public class Realm extends BaseRealm {

    private static final String NO_TABLES = "the in-memory store keeps objects, not tables";

    /**
     * Application context given to {@link #init}; configurations place their stores in its files folder.
     */
    static Context sApplicationContext;

    private static final Map<String, Realm> sStores = new HashMap<>();

    private final String mPath;

    /**
     * Stored objects by model class, each table by primary key value in the order first stored.
     */
    private final Map<Class<?>, Map<Object, RealmModel>> mTables = new HashMap<>();

    /**
     * Only this class's methods check the flag. Setters on stored objects work outside a
     * transaction too, where Realm throws.
     */
    private boolean mInTransaction;

    private Realm(String path) {
        mPath = path;
    }

    /**
     * Prepares Realm; call once before building a {@link RealmConfiguration}.
     *
     * @param context a context of the app
     */
    public static synchronized void init(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    /**
     * Opens the store the configuration names, the same one for every configuration of that path.
     *
     * @param configuration the configuration
     * @return the store
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        // One store per path, shared by every thread. Realm gives each thread its own instance.
        return sStores.computeIfAbsent(configuration.mPath, Realm::new);
    }

    /**
     * @return the path of the store's configuration (no file is written)
     */
    @Override
    public String getPath() {
        return mPath;
    }

    /**
     * Starts a write transaction.
     */
    public void beginTransaction() {
        if (mInTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        mInTransaction = true;
    }

    /**
     * Ends the write transaction; the writes made in it stay.
     */
    public void commitTransaction() {
        checkInTransaction();
        mInTransaction = false;
    }

    /**
     * Starts a query over the stored objects of a model class.
     *
     * @param clazz the model class
     * @return the query
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        // The list is fixed when the query starts. Realm's results are live and show later writes.
        return new RealmQuery<>(new ArrayList<>((Collection<E>) (Collection<?>) table(clazz).values()));
    }

    /**
     * Copies the fields of the object into the stored object with the same primary key, or stores a copy.
     *
     * @param object the object
     */
    public void insertOrUpdate(RealmModel object) {
        store(object, true);
    }

    /**
     * {@link #insertOrUpdate(RealmModel)} for each object, in order.
     *
     * @param objects the objects
     */
    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            store(object, true);
        }
    }

    /**
     * Stores a copy of the object; its primary key must not be stored yet.
     *
     * @param object the object
     * @return the stored copy
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        return store(object, false);
    }

    /**
     * Realm's row-level table of a model; the in-memory store has none.
     */
    Table getTable(Class<? extends RealmModel> clazz) {
        throw new UnsupportedOperationException(NO_TABLES);
    }

    /**
     * Realm's row-level creation of a proxy; the in-memory store has no rows.
     */
    <E extends RealmModel> E createObjectInternal(Class<E> clazz, Object primaryKeyValue, boolean acceptDefaultValue,
            List<String> excludeFields) {
        throw new UnsupportedOperationException(NO_TABLES);
    }

    /**
     * Removes a stored object.
     */
    void delete(RealmObject object) {
        checkInTransaction();
        // An object already removed is ignored here. Realm throws when deleting an invalid object.
        table(object.getClass()).remove(key(object), object);
    }

    /**
     * @return whether the object is the one stored under its key
     */
    boolean holds(RealmModel object) {
        return table(object.getClass()).get(key(object)) == object;
    }

    /**
     * Value of a model field, by name.
     */
    static Object fieldValue(RealmModel object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field '" + fieldName + "' of " + object.getClass().getSimpleName(), e);
        }
    }

    private void checkInTransaction() {
        if (!mInTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private Map<Object, RealmModel> table(Class<?> clazz) {
        return mTables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    private static Object key(RealmModel object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return fieldValue(object, field.getName());
            }
        }
        throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey field");
    }

    /**
     * Copies the object's fields into the stored object with its key (update) or into a new stored one.
     */
    @SuppressWarnings("unchecked")
    private <E extends RealmModel> E store(E object, boolean update) {
        checkInTransaction();
        Map<Object, RealmModel> table = table(object.getClass());
        Object key = key(object);
        E stored = (E) table.get(key);
        if (stored != null && !update) {
            throw new RealmException("Primary key value already exists: " + key);
        }
        try {
            E target = stored != null ? stored : (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : object.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    // The copy is shallow: a linked model object is not stored with it, unlike
                    // Realm, which copies the object graph.
                    field.set(target, field.get(object));
                }
            }
            if (stored == null) {
                ((RealmObject) target).mRealm = this;
                table.put(key, target);
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + object.getClass().getSimpleName(), e);
        }
    }
}
