/*
 * Binds the SlotInfoData model to one row of a Realm table. Each realmGet$/realmSet$ accessor
 * reads or writes a column through the ProxyState's row, using column indices resolved once into
 * SlotInfoDataColumnInfo. The static helpers build the expected schema and create or update
 * managed objects from a JSONObject or a streaming JsonReader. Others copy unmanaged objects in
 * (copyOrUpdate hands off to copy or update), write rows straight through native table calls
 * (insert, insertOrUpdate), and make detached unmanaged copies. Callers that build a proxy set the
 * thread-local object context, construct it, then clear the context; the string primary key
 * mCompositePrimaryKey decides whether a row is created or reused.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.zenlara.shop.wallet.model.SlotInfoData;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class SlotInfoDataRealmProxy extends SlotInfoData
        implements RealmObjectProxy, SlotInfoDataRealmProxyInterface {

    /**
     * Caches the table column index of each of the seven persisted fields, resolved by name
     * against the schema, so every accessor indexes the row directly instead of looking a column
     * up by name.
     */
    static final class SlotInfoDataColumnInfo extends ColumnInfo {
        long mCompositePrimaryKeyIndex;
        long masterIdIndex;
        long slotNoIndex;
        long usedIndex;
        long imsiIndex;
        long msisdnIndex;
        long isErrorIndex;

        SlotInfoDataColumnInfo(OsSchemaInfo schemaInfo) {
            // The 7 must match the number of addColumnDetails calls below; adding a persisted
            // field means raising it and adding a matching index field, assignment and copy line.
            super(7);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("SlotInfoData");
            this.mCompositePrimaryKeyIndex = addColumnDetails("mCompositePrimaryKey", objectSchemaInfo);
            this.masterIdIndex = addColumnDetails("masterId", objectSchemaInfo);
            this.slotNoIndex = addColumnDetails("slotNo", objectSchemaInfo);
            this.usedIndex = addColumnDetails("used", objectSchemaInfo);
            this.imsiIndex = addColumnDetails("imsi", objectSchemaInfo);
            this.msisdnIndex = addColumnDetails("msisdn", objectSchemaInfo);
            this.isErrorIndex = addColumnDetails("isError", objectSchemaInfo);
        }

        /**
         * Copy constructor: the base class copies its own state, then copy(src, this) fills in the
         * seven indices, which the base class does not know about.
         */
        SlotInfoDataColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new SlotInfoDataColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final SlotInfoDataColumnInfo src = (SlotInfoDataColumnInfo) rawSrc;
            final SlotInfoDataColumnInfo dst = (SlotInfoDataColumnInfo) rawDst;
            dst.mCompositePrimaryKeyIndex = src.mCompositePrimaryKeyIndex;
            dst.masterIdIndex = src.masterIdIndex;
            dst.slotNoIndex = src.slotNoIndex;
            dst.usedIndex = src.usedIndex;
            dst.imsiIndex = src.imsiIndex;
            dst.msisdnIndex = src.msisdnIndex;
            dst.isErrorIndex = src.isErrorIndex;
        }
    }

    /**
     * Built once when the class loads and handed out by getExpectedObjectSchemaInfo, so every
     * caller sees the same instance.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Both fields stay null until realm$injectObjectContext runs, and every accessor dereferences
     * them, so a proxy used before injection fails with a NullPointerException.
     */
    private SlotInfoDataColumnInfo columnInfo;
    private ProxyState<SlotInfoData> proxyState;
    /**
     * Field names in the same order as the schema properties and the column indices; the list is
     * wrapped unmodifiable so callers of getFieldNames cannot change the shared copy.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("mCompositePrimaryKey");
        fieldNames.add("masterId");
        fieldNames.add("slotNo");
        fieldNames.add("used");
        fieldNames.add("imsi");
        fieldNames.add("msisdn");
        fieldNames.add("isError");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Marks construction as finished, which switches the setters from the under-construction path
     * to normal row writes; proxyState must already have been set by realm$injectObjectContext
     * when this runs, or the call throws.
     */
    SlotInfoDataRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Returning early makes injection run at most once, so a second call cannot rebind the
        // proxy to whatever row the thread-local context currently holds.
        if (this.proxyState != null) {
            return;
        }
        // Reads the per-thread context that callers fill with objectContext.set just before "new
        // SlotInfoDataRealmProxy()" and empty in a finally block right after, as
        // createOrUpdateUsingJsonObject and copyOrUpdate do.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (SlotInfoDataColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<SlotInfoData>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // This flag decides whether setter calls made while the proxy is still under construction
        // are written to the row or dropped; the JSON create path passes true, while copy and the
        // update lookups pass false.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public String realmGet$mCompositePrimaryKey() {
        // checkIfValid runs before every read so a closed realm or wrong-thread access is reported
        // instead of reading through a stale row.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mCompositePrimaryKeyIndex);
    }

    /**
     * The key is fixed when the row is created (createObjectInternal receives it in copy and
     * createOrUpdateUsingJsonObject), so a call after construction throws, and a call during
     * construction is a no-op rather than a second write.
     */
    public void realmSet$mCompositePrimaryKey(String value) {
        // Primary Key
        if (!proxyState.isUnderConstruction()) {
            // The validity check runs first, so on a closed or wrong-thread realm that error
            // surfaces instead of the primary-key message.
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'mCompositePrimaryKey' cannot be changed after object was created.");
        }
        // While under construction the call is silently ignored.
        return;
    }

    @SuppressWarnings("cast")
    public String realmGet$masterId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.masterIdIndex);
    }

    public void realmSet$masterId(String value) {
        // Setter calls during construction take the table-level path on the row's index; if the
        // context did not accept default values, the value is discarded and the row keeps what it
        // was created with.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                // A null clears the nullable string column; the trailing true flag is passed on
                // all the under-construction table writes, while the post-construction row setters
                // take no such flag.
                row.getTable().setNull(columnInfo.masterIdIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.masterIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        // After construction, each write first checks the realm is open and on the right thread,
        // then writes through the row; this must run inside a write transaction owned by the
        // caller.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.masterIdIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.masterIdIndex, value);
        }
    }

    public int realmGet$slotNo() {
        proxyState.getRealm$realm().checkIfValid();
        // The column holds a 64-bit integer, and the cast keeps only the low 32 bits; values
        // written by realmSet$slotNo always fit, so they read back unchanged.
        return (int) proxyState.getRow$realm().getLong(columnInfo.slotNoIndex);
    }

    public void realmSet$slotNo(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // The int is widened to long for storage, e.g. slot 2 is stored as 2L.
            row.getTable().setLong(columnInfo.slotNoIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.slotNoIndex, (long) value);
    }

    /**
     * Boolean columns are declared required, so there is no null case to handle here or in
     * realmGet$isError.
     */
    public boolean realmGet$used() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.usedIndex);
    }

    public void realmSet$used(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.usedIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.usedIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$imsi() {
        proxyState.getRealm$realm().checkIfValid();
        // May return null, because imsi is declared nullable in the schema.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.imsiIndex);
    }

    /**
     * Same pattern as realmSet$masterId: a null value clears the column, and during construction
     * the write happens only if default values were accepted.
     */
    public void realmSet$imsi(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.imsiIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.imsiIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.imsiIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.imsiIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$msisdn() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.msisdnIndex);
    }

    /**
     * msisdn is nullable like imsi, so null is written as a column null rather than rejected.
     */
    public void realmSet$msisdn(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.msisdnIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.msisdnIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.msisdnIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.msisdnIndex, value);
        }
    }

    public boolean realmGet$isError() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isErrorIndex);
    }

    /**
     * Boolean setter with no null branch, because isError is declared required in the schema.
     */
    public void realmSet$isError(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.isErrorIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isErrorIndex, value);
    }

    // Arguments: primary key, indexed, required
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Describes the class under the name "SlotInfoData" with room for seven persisted
        // properties and none of the other kind; the name must match the one
        // SlotInfoDataColumnInfo and getSimpleClassName use.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("SlotInfoData", 7, 0);
        // The key column is primary, indexed and not required, so a null key is allowed, which is
        // why every key lookup below has a findFirstNull branch.
        builder.addPersistedProperty("mCompositePrimaryKey", RealmFieldType.STRING, true, true, false);
        builder.addPersistedProperty("masterId", RealmFieldType.STRING, false, false, false);
        // slotNo, used and isError are marked required; that is why the JSON readers throw when
        // one of them is given as JSON null instead of storing null.
        builder.addPersistedProperty("slotNo", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("used", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("imsi", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("msisdn", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("isError", RealmFieldType.BOOLEAN, false, false, true);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Resolves the column indices against a live schema; the returned object is what
     * realm$injectObjectContext later receives through the object context.
     */
    public static SlotInfoDataColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new SlotInfoDataColumnInfo(schemaInfo);
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true, looks up an existing row by key and overwrites only the fields present in
     * the JSON; otherwise, or when no row matches, creates a new row. Example: update=true and
     * {"mCompositePrimaryKey":"a","slotNo":1} with a row "a" present changes only slotNo of that
     * row; with no row "a", a new row "a" is created with slotNo 1.
     */
    @SuppressWarnings("cast")
    public static SlotInfoData createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // No fields are excluded from default-value handling on the create path.
        final List<String> excludeFields = Collections.<String> emptyList();
        SlotInfoData obj = null;
        if (update) {
            Table table = realm.getTable(SlotInfoData.class);
            SlotInfoDataColumnInfo columnInfo = (SlotInfoDataColumnInfo) realm.getSchema().getColumnInfo(SlotInfoData.class);
            long pkColumnIndex = columnInfo.mCompositePrimaryKeyIndex;
            long rowIndex = Table.NO_MATCH;
            // JSONObject.isNull is true both for a JSON null and for a missing key, so with update
            // true and no key in the JSON this searches for a row whose key is null; if one exists
            // it is updated, otherwise the check below throws.
            if (json.isNull("mCompositePrimaryKey")) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("mCompositePrimaryKey"));
            }
            if (rowIndex != Table.NO_MATCH) {
                // The context is filled just for the constructor call and cleared in finally, so a
                // failed construction cannot leave this row in the thread-local for the next proxy
                // built on this thread.
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // Default values are rejected here because the row already exists;
                    // construction must not overwrite its stored values.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(SlotInfoData.class), false, Collections.<String> emptyList());
                    obj = new io.realm.SlotInfoDataRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or no row matched; unlike the lookup above, has() makes a
        // missing key an error, while an explicit JSON null creates a row with a null key.
        if (obj == null) {
            if (!json.has("mCompositePrimaryKey")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'mCompositePrimaryKey'.");
            }
            if (json.isNull("mCompositePrimaryKey")) {
                // Passing true accepts default values, so writes made while the new proxy is still
                // being constructed reach the fresh row.
                obj = (io.realm.SlotInfoDataRealmProxy) realm.createObjectInternal(SlotInfoData.class, null, true, excludeFields);
            } else {
                obj = (io.realm.SlotInfoDataRealmProxy) realm.createObjectInternal(SlotInfoData.class, json.getString("mCompositePrimaryKey"), true, excludeFields);
            }
        }
        final SlotInfoDataRealmProxyInterface objProxy = (SlotInfoDataRealmProxyInterface) obj;
        // Each field is touched only if its key is present, so on an update any field missing from
        // the JSON keeps its stored value.
        if (json.has("masterId")) {
            if (json.isNull("masterId")) {
                objProxy.realmSet$masterId(null);
            } else {
                objProxy.realmSet$masterId((String) json.getString("masterId"));
            }
        }
        // A JSON null for a required field throws, but fields handled earlier in this method have
        // already been written to the row at that point.
        if (json.has("slotNo")) {
            if (json.isNull("slotNo")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'slotNo' to null.");
            } else {
                // getInt throws JSONException when the value cannot be read as an int; the cast to
                // int is a no-op.
                objProxy.realmSet$slotNo((int) json.getInt("slotNo"));
            }
        }
        if (json.has("used")) {
            if (json.isNull("used")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'used' to null.");
            } else {
                objProxy.realmSet$used((boolean) json.getBoolean("used"));
            }
        }
        if (json.has("imsi")) {
            if (json.isNull("imsi")) {
                objProxy.realmSet$imsi(null);
            } else {
                objProxy.realmSet$imsi((String) json.getString("imsi"));
            }
        }
        if (json.has("msisdn")) {
            if (json.isNull("msisdn")) {
                objProxy.realmSet$msisdn(null);
            } else {
                objProxy.realmSet$msisdn((String) json.getString("msisdn"));
            }
        }
        if (json.has("isError")) {
            if (json.isNull("isError")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isError' to null.");
            } else {
                objProxy.realmSet$isError((boolean) json.getBoolean("isError"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object field by field into a new unmanaged SlotInfoData, then copies it into
     * the realm with copyToRealm; the reader must be positioned at the start of an object.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static SlotInfoData createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        boolean jsonHasPrimaryKey = false;
        final SlotInfoData obj = new SlotInfoData();
        final SlotInfoDataRealmProxyInterface objProxy = (SlotInfoDataRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // The key flag is set even when the key is JSON null, so {"mCompositePrimaryKey":null}
            // passes the check below and yields a null key.
            if (name.equals("mCompositePrimaryKey")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$mCompositePrimaryKey((String) reader.nextString());
                } else {
                    // skipValue consumes the null token first; without it the reader would stay on
                    // that value and the next nextName call would fail.
                    reader.skipValue();
                    objProxy.realmSet$mCompositePrimaryKey(null);
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("masterId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$masterId((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$masterId(null);
                }
            } else if (name.equals("slotNo")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$slotNo((int) reader.nextInt());
                } else {
                    // The null is consumed before throwing, though the exception ends the parse
                    // anyway and the object is never copied into the realm.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'slotNo' to null.");
                }
            } else if (name.equals("used")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$used((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'used' to null.");
                }
            } else if (name.equals("imsi")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$imsi((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$imsi(null);
                }
            } else if (name.equals("msisdn")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$msisdn((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$msisdn(null);
                }
            } else if (name.equals("isError")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$isError((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isError' to null.");
                }
            } else {
                // Names that are not model fields are skipped with their whole value, so extra
                // JSON members are ignored.
                reader.skipValue();
            }
        }
        reader.endObject();
        // The key check can only run after the whole object is read, because JSON members may come
        // in any order.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'mCompositePrimaryKey'.");
        }
        return realm.copyToRealm(obj);
    }

    /**
     * Returns the object itself if it is already managed by a realm on the same path, rejects a
     * managed object from another thread, and otherwise copies it in, updating an existing row
     * with the same key when update is true.
     */
    public static SlotInfoData copyOrUpdate(Realm realm, SlotInfoData object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            BaseRealm otherRealm = realmObjectProxy.realmGet$proxyState().getRealm$realm();
            if (otherRealm != null) {
                // The thread check comes before the path check, so an object from another thread
                // is rejected even when both realms share a path.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to their managed copies within one copy operation, so a
        // source seen twice is copied only once.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (SlotInfoData) cachedRealmObject;
        } else {
            SlotInfoData realmObject = null;
            boolean canUpdate = update;
            // With update true, a row with a matching key is bound to a new proxy and then
            // overwritten by update; with no match, canUpdate turns false and copy creates a new
            // row. Example: key "k1" absent gives a new row "k1".
            if (canUpdate) {
                Table table = realm.getTable(SlotInfoData.class);
                SlotInfoDataColumnInfo columnInfo = (SlotInfoDataColumnInfo) realm.getSchema().getColumnInfo(SlotInfoData.class);
                long pkColumnIndex = columnInfo.mCompositePrimaryKeyIndex;
                long rowIndex = Table.NO_MATCH;
                String value = ((SlotInfoDataRealmProxyInterface) object).realmGet$mCompositePrimaryKey();
                if (value == null) {
                    rowIndex = table.findFirstNull(pkColumnIndex);
                } else {
                    rowIndex = table.findFirstString(pkColumnIndex, value);
                }
                if (rowIndex == Table.NO_MATCH) {
                    canUpdate = false;
                } else {
                    try {
                        objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(SlotInfoData.class), false, Collections.<String> emptyList());
                        realmObject = new io.realm.SlotInfoDataRealmProxy();
                        // The mapping is cached before update runs, so any later visit of the same
                        // source object in this operation reuses this proxy.
                        cache.put(object, (RealmObjectProxy) realmObject);
                    } finally {
                        objectContext.clear();
                    }
                }
            }
            // update receives the managed proxy found above, while copy creates a row; both return
            // the managed object.
            return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row with the source's key and copies the other six fields into it; the cache
     * is checked first so a source already copied in this operation is not created twice.
     */
    public static SlotInfoData copy(Realm realm, SlotInfoData newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (SlotInfoData) cachedRealmObject;
        } else {
            // Default values are not accepted when creating the managed object.
            SlotInfoData realmObject = realm.createObjectInternal(SlotInfoData.class, ((SlotInfoDataRealmProxyInterface) newObject).realmGet$mCompositePrimaryKey(), false, Collections.<String>emptyList());
            // Cached before the fields are copied, matching copyOrUpdate, so the source maps to
            // this row for the rest of the operation.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            SlotInfoDataRealmProxyInterface realmObjectSource = (SlotInfoDataRealmProxyInterface) newObject;
            SlotInfoDataRealmProxyInterface realmObjectCopy = (SlotInfoDataRealmProxyInterface) realmObject;
            // These setters run after construction finished, so each one goes through the normal
            // row-write path with its validity check.
            realmObjectCopy.realmSet$masterId(realmObjectSource.realmGet$masterId());
            realmObjectCopy.realmSet$slotNo(realmObjectSource.realmGet$slotNo());
            realmObjectCopy.realmSet$used(realmObjectSource.realmGet$used());
            realmObjectCopy.realmSet$imsi(realmObjectSource.realmGet$imsi());
            realmObjectCopy.realmSet$msisdn(realmObjectSource.realmGet$msisdn());
            realmObjectCopy.realmSet$isError(realmObjectSource.realmGet$isError());
            return realmObject;
        }
    }

    /**
     * Writes one object straight to the table with native calls and returns its row index without
     * building a proxy; an object already managed by this realm's path just returns its own row
     * index.
     */
    public static long insert(Realm realm, SlotInfoData object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null
                    && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(SlotInfoData.class);
        long tableNativePtr = table.getNativePtr();
        SlotInfoDataColumnInfo columnInfo = (SlotInfoDataColumnInfo) realm.getSchema().getColumnInfo(SlotInfoData.class);
        long pkColumnIndex = columnInfo.mCompositePrimaryKeyIndex;
        String primaryKeyValue = ((SlotInfoDataRealmProxyInterface) object).realmGet$mCompositePrimaryKey();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // A plain insert never overwrites: if a row with the same key, or a null key when the key
        // is null, already exists, throwDuplicatePrimaryKeyException is called instead of reusing
        // the row.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The row index is cached per source object before the fields are written.
        cache.put(object, rowIndex);
        String realmGet$masterId = ((SlotInfoDataRealmProxyInterface)object).realmGet$masterId();
        // Null strings are not written; the freshly created row keeps whatever its column holds at
        // creation, which insertOrUpdate cannot rely on since it may reuse an old row.
        if (realmGet$masterId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.masterIdIndex, rowIndex, realmGet$masterId, false);
        }
        // The required int and boolean columns are written unconditionally; the trailing false
        // flag is passed on all these native writes, unlike the true used by the
        // under-construction setters.
        Table.nativeSetLong(tableNativePtr, columnInfo.slotNoIndex, rowIndex, ((SlotInfoDataRealmProxyInterface)object).realmGet$slotNo(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.usedIndex, rowIndex, ((SlotInfoDataRealmProxyInterface)object).realmGet$used(), false);
        String realmGet$imsi = ((SlotInfoDataRealmProxyInterface)object).realmGet$imsi();
        if (realmGet$imsi != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.imsiIndex, rowIndex, realmGet$imsi, false);
        }
        String realmGet$msisdn = ((SlotInfoDataRealmProxyInterface)object).realmGet$msisdn();
        if (realmGet$msisdn != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.msisdnIndex, rowIndex, realmGet$msisdn, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isErrorIndex, rowIndex, ((SlotInfoDataRealmProxyInterface)object).realmGet$isError(), false);
        return rowIndex;
    }

    /**
     * Batch form of insert: table, pointer and column indices are fetched once for the whole
     * iterator, and each element is cast to SlotInfoData, so an element of another model type
     * fails with ClassCastException.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(SlotInfoData.class);
        long tableNativePtr = table.getNativePtr();
        SlotInfoDataColumnInfo columnInfo = (SlotInfoDataColumnInfo) realm.getSchema().getColumnInfo(SlotInfoData.class);
        long pkColumnIndex = columnInfo.mCompositePrimaryKeyIndex;
        SlotInfoData object = null;
        while (objects.hasNext()) {
            object = (SlotInfoData) objects.next();
            // Objects already in the cache are skipped, so an object appearing twice in the
            // iterator is written once and does not trip the duplicate-key check against its own
            // row.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
                    if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null
                            && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        // A managed object from the same realm path is only recorded with its
                        // existing row index; nothing is written for it.
                        cache.put(object, realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                String primaryKeyValue = ((SlotInfoDataRealmProxyInterface) object).realmGet$mCompositePrimaryKey();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                } else {
                    // As in the single insert, an existing row with this key means a duplicate
                    // key, not an update.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$masterId = ((SlotInfoDataRealmProxyInterface)object).realmGet$masterId();
                if (realmGet$masterId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.masterIdIndex, rowIndex, realmGet$masterId, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.slotNoIndex, rowIndex, ((SlotInfoDataRealmProxyInterface)object).realmGet$slotNo(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.usedIndex, rowIndex, ((SlotInfoDataRealmProxyInterface)object).realmGet$used(), false);
                String realmGet$imsi = ((SlotInfoDataRealmProxyInterface)object).realmGet$imsi();
                if (realmGet$imsi != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.imsiIndex, rowIndex, realmGet$imsi, false);
                }
                String realmGet$msisdn = ((SlotInfoDataRealmProxyInterface)object).realmGet$msisdn();
                if (realmGet$msisdn != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.msisdnIndex, rowIndex, realmGet$msisdn, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isErrorIndex, rowIndex, ((SlotInfoDataRealmProxyInterface)object).realmGet$isError(), false);
            }
        }
    }

    /**
     * Like insert, but a row with a matching key is reused and overwritten instead of rejected, so
     * the same object can be written twice without error.
     */
    public static long insertOrUpdate(Realm realm, SlotInfoData object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null
                    && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(SlotInfoData.class);
        long tableNativePtr = table.getNativePtr();
        SlotInfoDataColumnInfo columnInfo = (SlotInfoDataColumnInfo) realm.getSchema().getColumnInfo(SlotInfoData.class);
        long pkColumnIndex = columnInfo.mCompositePrimaryKeyIndex;
        String primaryKeyValue = ((SlotInfoDataRealmProxyInterface) object).realmGet$mCompositePrimaryKey();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // Only a missing row is created; otherwise rowIndex points at the existing row, whose
        // fields are all overwritten below.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        String realmGet$masterId = ((SlotInfoDataRealmProxyInterface)object).realmGet$masterId();
        if (realmGet$masterId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.masterIdIndex, rowIndex, realmGet$masterId, false);
        } else {
            // Null strings are written as explicit nulls here, because a reused row may still hold
            // an old value that would otherwise survive.
            Table.nativeSetNull(tableNativePtr, columnInfo.masterIdIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.slotNoIndex, rowIndex, ((SlotInfoDataRealmProxyInterface)object).realmGet$slotNo(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.usedIndex, rowIndex, ((SlotInfoDataRealmProxyInterface)object).realmGet$used(), false);
        String realmGet$imsi = ((SlotInfoDataRealmProxyInterface)object).realmGet$imsi();
        if (realmGet$imsi != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.imsiIndex, rowIndex, realmGet$imsi, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.imsiIndex, rowIndex, false);
        }
        String realmGet$msisdn = ((SlotInfoDataRealmProxyInterface)object).realmGet$msisdn();
        if (realmGet$msisdn != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.msisdnIndex, rowIndex, realmGet$msisdn, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.msisdnIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isErrorIndex, rowIndex, ((SlotInfoDataRealmProxyInterface)object).realmGet$isError(), false);
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate with the same per-object rules, fetching table, pointer and
     * column indices once for the whole iterator.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(SlotInfoData.class);
        long tableNativePtr = table.getNativePtr();
        SlotInfoDataColumnInfo columnInfo = (SlotInfoDataColumnInfo) realm.getSchema().getColumnInfo(SlotInfoData.class);
        long pkColumnIndex = columnInfo.mCompositePrimaryKeyIndex;
        SlotInfoData object = null;
        while (objects.hasNext()) {
            object = (SlotInfoData) objects.next();
            // Cache hits are skipped, so within one batch the first occurrence of an object
            // decides what is written.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
                    if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null
                            && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                String primaryKeyValue = ((SlotInfoDataRealmProxyInterface) object).realmGet$mCompositePrimaryKey();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    // A new row is created only when no row holds this key; an existing one is
                    // overwritten field by field.
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$masterId = ((SlotInfoDataRealmProxyInterface)object).realmGet$masterId();
                if (realmGet$masterId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.masterIdIndex, rowIndex, realmGet$masterId, false);
                } else {
                    // Explicit nulls clear values left in a reused row, the same as in the single
                    // insertOrUpdate.
                    Table.nativeSetNull(tableNativePtr, columnInfo.masterIdIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.slotNoIndex, rowIndex, ((SlotInfoDataRealmProxyInterface)object).realmGet$slotNo(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.usedIndex, rowIndex, ((SlotInfoDataRealmProxyInterface)object).realmGet$used(), false);
                String realmGet$imsi = ((SlotInfoDataRealmProxyInterface)object).realmGet$imsi();
                if (realmGet$imsi != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.imsiIndex, rowIndex, realmGet$imsi, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.imsiIndex, rowIndex, false);
                }
                String realmGet$msisdn = ((SlotInfoDataRealmProxyInterface)object).realmGet$msisdn();
                if (realmGet$msisdn != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.msisdnIndex, rowIndex, realmGet$msisdn, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.msisdnIndex, rowIndex, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isErrorIndex, rowIndex, ((SlotInfoDataRealmProxyInterface)object).realmGet$isError(), false);
            }
        }
    }

    /**
     * Builds an unmanaged SlotInfoData holding the current field values; returns null when
     * realmObject is null or currentDepth exceeds maxDepth, e.g. depth 2 with maxDepth 1.
     */
    public static SlotInfoData createDetachedCopy(SlotInfoData realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // The cache records, for each source, the copy made and the shallowest depth it was
        // reached at, so repeated visits share one copy.
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        SlotInfoData unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new SlotInfoData();
            // The new copy is cached before its fields are filled.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // A visit at the same or a deeper depth than before reuses the cached copy as is;
                // e.g. seen at depth 0, then reached again at depth 2, returns the depth-0 copy.
                return (SlotInfoData)cachedObject.object;
            }
            unmanagedObject = (SlotInfoData)cachedObject.object;
            // A shallower visit, e.g. depth 1 after depth 3, lowers minDepth and refills the same
            // copy below.
            cachedObject.minDepth = currentDepth;
        }
        SlotInfoDataRealmProxyInterface unmanagedCopy = (SlotInfoDataRealmProxyInterface) unmanagedObject;
        SlotInfoDataRealmProxyInterface realmSource = (SlotInfoDataRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$mCompositePrimaryKey(realmSource.realmGet$mCompositePrimaryKey());
        unmanagedCopy.realmSet$masterId(realmSource.realmGet$masterId());
        unmanagedCopy.realmSet$slotNo(realmSource.realmGet$slotNo());
        unmanagedCopy.realmSet$used(realmSource.realmGet$used());
        unmanagedCopy.realmSet$imsi(realmSource.realmGet$imsi());
        unmanagedCopy.realmSet$msisdn(realmSource.realmGet$msisdn());
        unmanagedCopy.realmSet$isError(realmSource.realmGet$isError());
        return unmanagedObject;
    }

    /**
     * Overwrites every field of the managed realmObject from newObject except the primary key,
     * whose setter throws after construction; both objects already share that key because update
     * is only reached after a key match in copyOrUpdate.
     */
    static SlotInfoData update(Realm realm, SlotInfoData realmObject, SlotInfoData newObject, Map<RealmModel, RealmObjectProxy> cache) {
        SlotInfoDataRealmProxyInterface realmObjectTarget = (SlotInfoDataRealmProxyInterface) realmObject;
        SlotInfoDataRealmProxyInterface realmObjectSource = (SlotInfoDataRealmProxyInterface) newObject;
        // These are post-construction writes, so they need an open write transaction on the
        // proxy's realm.
        realmObjectTarget.realmSet$masterId(realmObjectSource.realmGet$masterId());
        realmObjectTarget.realmSet$slotNo(realmObjectSource.realmGet$slotNo());
        realmObjectTarget.realmSet$used(realmObjectSource.realmGet$used());
        realmObjectTarget.realmSet$imsi(realmObjectSource.realmGet$imsi());
        realmObjectTarget.realmSet$msisdn(realmObjectSource.realmGet$msisdn());
        realmObjectTarget.realmSet$isError(realmObjectSource.realmGet$isError());
        return realmObject;
    }

    @Override
    public String toString() {
        // Checked first because every getter below calls checkIfValid, which would throw for a
        // deleted object or closed realm.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Nullable strings print as the text null; the output looks like SlotInfoData =
        // proxy[{mCompositePrimaryKey:a},{masterId:null},...].
        StringBuilder stringBuilder = new StringBuilder("SlotInfoData = proxy[");
        stringBuilder.append("{mCompositePrimaryKey:");
        stringBuilder.append(realmGet$mCompositePrimaryKey() != null ? realmGet$mCompositePrimaryKey() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{masterId:");
        stringBuilder.append(realmGet$masterId() != null ? realmGet$masterId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{slotNo:");
        stringBuilder.append(realmGet$slotNo());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{used:");
        stringBuilder.append(realmGet$used());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{imsi:");
        stringBuilder.append(realmGet$imsi() != null ? realmGet$imsi() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msisdn:");
        stringBuilder.append(realmGet$msisdn() != null ? realmGet$msisdn() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isError:");
        stringBuilder.append(realmGet$isError());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the proxy's state, which copyOrUpdate, insert and insertOrUpdate read to find the
     * owning realm and row.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the realm path, the table name and the row index, so two proxies on the same row hash
     * alike; the last step folds the 64-bit index into an int, e.g. row 5 gives 5 ^ 0 = 5.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are the same class and share realm path, table name and row
     * index, the same three values hashCode uses, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a SlotInfoData that is not this proxy class is never
        // equal to a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        SlotInfoDataRealmProxy aSlotInfoData = (SlotInfoDataRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aSlotInfoData.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aSlotInfoData.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aSlotInfoData.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

    /**
     * Returns the same class name used when building the expected schema and resolving column
     * info.
     */
    public static String getSimpleClassName() {
        return "SlotInfoData";
    }

}
