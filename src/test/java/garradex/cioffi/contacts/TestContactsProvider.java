/*
 * Answers the app's contact queries from an in-memory SQLite database. onCreate creates the two
 * tables. install() registers the provider under com.android.contacts and inserts one contact row
 * and one phone row per pair. query() routes each URI path to a table.
 */
package garradex.cioffi.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Test helper: the device's contacts provider (authority com.android.contacts), an in-memory
 * SQLite store with the columns the app queries: contacts, data/phones and phone_lookup/<number>.
 */
public class TestContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the provider and fills it with the contacts given as name, number pairs. */
    public static TestContactsProvider install(String... nameNumber) {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.contacts";
        // create(info) runs onCreate, so db exists before the inserts below.
        TestContactsProvider provider = Robolectric.buildContentProvider(TestContactsProvider.class).create(info).get();
        // Arguments are read in pairs, and an odd count throws ArrayIndexOutOfBoundsException on
        // the missing number. Ids start at 1: the pair at i = 4 becomes id 3 with lookup key key3.
        for (int i = 0; i < nameNumber.length; i += 2) {
            long id = i / 2 + 1;
            provider.db.execSQL("INSERT INTO contacts VALUES (?, ?, ?, NULL, '1')", new Object[]{id, nameNumber[i], "key" + id});
            provider.db.execSQL("INSERT INTO phones (contact_id, data1, data2, data3) VALUES (?, ?, '2', NULL)", new Object[]{id, nameNumber[i + 1]});
        }
        return provider;
    }

    @Override
    public boolean onCreate() {
        // A null path makes SQLiteDatabase.create open an in-memory database, so each provider
        // instance starts with its own empty tables.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, photo_uri TEXT, has_phone_number TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 TEXT, data3 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        // A lookup matches by exact number: the last path segment must equal data1 as stored, with
        // no reformatting.
        if (path.startsWith("/phone_lookup/"))
            return db.query("contacts", projection, "_id IN (SELECT contact_id FROM phones WHERE data1 = ?)",
                    new String[]{uri.getLastPathSegment()}, null, null, null);
        if (path.startsWith("/data/phones/"))       // one picked number
            return db.query("phones", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
        // This prefix also matches the single-number URIs, which is why that check comes first
        // above.
        if (path.startsWith("/data/phones"))
            return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
        if (path.startsWith("/contacts"))
            return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
        // Any other path gets no cursor.
        return null;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
