package com.ixvora.ixvora.campaign;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;

import com.ixvora.ixvora.IRInterfaces.IRContactInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the phone book (names, numbers and emails) off the main thread and hands it to the
 * interface as one JSON object on the main thread.
 */
public class ContactUploader implements Runnable {
    final Context context;
    final IRContactInterface contactInterface;

    /**
     * The constructor starts the reading thread itself, so callers only need to construct the
     * object.
     */
    public ContactUploader(Context context, IRContactInterface contactInterface) {
        this.context = context;
        this.contactInterface = contactInterface;
        new Thread(this).start();
    }

    @Override
    public void run() {
        final JSONObject result = new JSONObject();
        try {
            // Keyed by contact id so phone and email rows can join their contact. Insertion order
            // keeps the phone book's order.
            Map<String, JSONObject> contacts = new LinkedHashMap<>();
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    JSONObject contact = new JSONObject();
                    // The column indexes follow the projection: 0 is the id and 1 is the name.
                    contact.put("name", cursor.getString(1));
                    contact.put("numbers", new JSONArray());
                    contact.put("emails", new JSONArray());
                    contacts.put(cursor.getString(0), contact);
                }
                cursor.close();
            }
            // The result looks like {"contacts":[{"name":..,"numbers":[..],"emails":[..]}]}. A
            // contact without emails keeps an empty array.
            addDetails(resolver, contacts, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, "numbers");
            addDetails(resolver, contacts, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.ADDRESS, "emails");
            result.put("contacts", new JSONArray(contacts.values()));
        } catch (Exception e) {
            // The interface still gets an answer on failure; it is an empty object if the failure
            // came before contacts were put.
            Logger.log(Logger.LogLevel.ERROR, "IR-CU", "Error1 = " + e, 1);
        }
        // Posted to the main looper so submitResponse runs once, on the main thread, whether or
        // not reading succeeded.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                contactInterface.submitResponse(result);
            }
        });
    }

    private void addDetails(ContentResolver resolver, Map<String, JSONObject> contacts, android.net.Uri uri,
                            String idColumn, String valueColumn, String key) throws Exception {
        Cursor cursor = resolver.query(uri, new String[]{idColumn, valueColumn}, null, null, null);
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            // Rows whose contact id was not returned by the contacts query are dropped.
            JSONObject contact = contacts.get(cursor.getString(0));
            if (contact != null) {
                contact.getJSONArray(key).put(cursor.getString(1));
            }
        }
        cursor.close();
    }
}
