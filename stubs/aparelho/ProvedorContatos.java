/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), a device's part:
 * an in-memory SQLite database that answers the queries the app makes from the rows it is given.
 * insert on Contacts.CONTENT_URI adds a contact (display_name); insert on Phone.CONTENT_URI adds
 * one of its numbers (contact_id, data1 the number, data2 the type).
 * Tests and the start register it with Robolectric.setupContentProvider.
 */
package aparelho;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ProvedorContatos extends ContentProvider {

    private static final int CONTATOS = 1;
    private static final int CONTATO = 2;
    private static final int TELEFONES = 3;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTATOS);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTATO);
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones", TELEFONES);
    }

    private SQLiteDatabase banco;

    @Override
    public boolean onCreate() {
        banco = SQLiteDatabase.create(null);
        banco.execSQL("CREATE TABLE contato (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
        banco.execSQL("CREATE TABLE telefone (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " data1 TEXT, data2 INTEGER)");
        banco.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, EXISTS (SELECT 1 FROM telefone"
                + " WHERE contact_id = contato._id) AS has_phone_number FROM contato");
        banco.execSQL("CREATE VIEW phones AS SELECT telefone._id AS _id, contact_id, display_name, data1, data2"
                + " FROM telefone JOIN contato ON contato._id = telefone.contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (URIS.match(uri)) {
            case CONTATOS:
                return banco.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTATO:
                return banco.query("contacts", projection, "_id = ?",
                        new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
            case TELEFONES:
                return banco.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("URI desconhecida: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (URIS.match(uri)) {
            case CONTATOS:
                return ContentUris.withAppendedId(uri, banco.insert("contato", null, values));
            case TELEFONES:
                return ContentUris.withAppendedId(uri, banco.insert("telefone", null, values));
            default:
                throw new IllegalArgumentException("URI desconhecida: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type, unlike the real contacts provider, which names one for each of its
        // URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports zero rows; the real provider removes the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows; the real provider updates the matching rows.
        return 0;
    }
}
