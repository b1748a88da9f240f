package com.lanbemex.duosim3;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts channel: the same records as AdnClient (hex text in the name, the place in the
 * number), kept as contacts of the phone's contacts provider, which the phone mirrors to the SIM.
 * A device without a contacts provider reports failure.
 */
public class PhonebookClient extends AdnClient {

    /**
     * Receives the probe result.
     */
    public interface PhonebookListener {
        void onResult(boolean isSuccess);
    }

    /**
     * Starts the probe: reads the contacts, then asks the card what it is.
     *
     * @param context the application context
     * @param tar     the TAR put before every command but the probe
     * @param listener told once whether the channel works
     */
    public PhonebookClient(Context context, String tar, final PhonebookListener listener) {
        // The wrapper is never null, so AdnClient's null check does not cover listener; it must be
        // non-null.
        super(context, tar, new AdnListener() {
            @Override
            public void onResult(boolean isSuccess) {
                listener.onResult(isSuccess);
            }
        });
    }

    /**
     * @return the bytes of command data one record carries
     */
    public int getRecordLength() {
        // Two hex characters per byte: tagLen 14 gives 7 bytes, and an odd tagLen rounds down.
        return getCapacity() / 2;
    }

    @Override
    protected List<String[]> readRecords() {
        // One row per phone number, so a contact with two numbers yields two records under one
        // name.
        return readRecords(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
    }

    @Override
    protected void insertRecord(String tag, String number) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Null account type and name make a local raw contact. The data rows below take its ID
        // from this first operation by back reference.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, tag).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, number).build());
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            SmartCardUtils.printStackElement(e.getStackTrace());
        }
    }

    @Override
    protected void deleteRecord(String tag, String number) {
        try {
            // Matches the display name only; number is not used, so every contact with that name
            // is deleted.
            context.getContentResolver().delete(RawContacts.CONTENT_URI,
                    RawContacts.DISPLAY_NAME_PRIMARY + "=?", new String[]{tag});
        } catch (Exception e) {
            SmartCardUtils.printStackElement(e.getStackTrace());
        }
    }
}
