/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. A plain SQLite store with the parts the SDK uses: raw contacts (each its own
 * contact, its version raised on every change), data rows (names, phones, photos), the contacts
 * view and the phones view. The host (the example, a test) registers it.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * An in-memory SQLite imitation of the device's contacts provider. Unlike the device, each raw
 * contact here is its own contact: insert copies the new row's id into contact_id, and several raw
 * contacts are never joined into one contact.
 */
public class ContactsProviderStandIn extends ContentProvider {

	private static final int RAW = 1, RAW_ID = 2, DATA = 3, PHONES = 4, CONTACTS = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI("com.android.contacts", "raw_contacts", RAW);
		MATCHER.addURI("com.android.contacts", "raw_contacts/#", RAW_ID);
		MATCHER.addURI("com.android.contacts", "data", DATA);
		MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
		MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " display_name TEXT, version INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)");
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0");
		for (int i = 1; i <= 14; i++) {
			data.append(", data").append(i).append(" TEXT");
		}
		db.execSQL(data.append(", data15 BLOB)").toString());
		db.execSQL("CREATE VIEW contacts AS SELECT _id, _id AS name_raw_contact_id, display_name, (SELECT d._id FROM data d"
				+ " WHERE d.raw_contact_id = r._id AND d.mimetype = 'vnd.android.cursor.item/photo') AS photo_id,"
				+ " _id AS lookup FROM raw_contacts r WHERE deleted = 0");
		db.execSQL("CREATE VIEW data_view AS SELECT d.*, r.display_name AS display_name, c.photo_id AS photo_id,"
				+ " c.lookup AS lookup FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
				+ " JOIN contacts c ON c._id = r._id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case RAW:
		case RAW_ID:
			return db.query("raw_contacts", projection, rawWhere(uri, selection), rawArgs(uri, args), null, null, sortOrder);
		case DATA:
			return db.query("data_view", projection, selection, args, null, null, sortOrder);
		case PHONES:
			return db.query("data_view", projection, and("mimetype = 'vnd.android.cursor.item/phone_v2'", selection),
					args, null, null, sortOrder);
		case CONTACTS:
			return db.query("contacts", projection, selection, args, null, null, sortOrder);
		default:
			// An unknown uri gives null here, where the device's provider throws.
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (MATCHER.match(uri)) {
		case RAW: {
			long id = db.insert("raw_contacts", "display_name", values == null ? new ContentValues() : values);
			db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {id});
			return ContentUris.withAppendedId(uri, id);
		}
		case DATA: {
			ContentValues row = new ContentValues(values);
			row.put("contact_id", row.getAsLong("raw_contact_id"));
			long id = db.insert("data", null, row);
			changed("_id = ?", new String[] {String.valueOf(id)});
			return ContentUris.withAppendedId(uri, id);
		}
		default:
			return null;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		switch (MATCHER.match(uri)) {
		case RAW:
		case RAW_ID: {
			String where = rawWhere(uri, selection);
			String[] whereArgs = rawArgs(uri, args);
			int n = db.update("raw_contacts", values, where, whereArgs);
			db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE " + (where == null ? "1" : where),
					whereArgs == null ? new Object[0] : whereArgs);
			return n;
		}
		case DATA: {
			int n = db.update("data", values, selection, args);
			changed(selection, args);
			return n;
		}
		default:
			return 0;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		switch (MATCHER.match(uri)) {
		case RAW:
		case RAW_ID: {
			String where = rawWhere(uri, selection);
			String[] whereArgs = rawArgs(uri, args);
			db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + (where == null ? "1" : where)
					+ ")", whereArgs);
			// Rows are removed outright here, while the device's provider, for a caller that is
			// not a sync adapter, only marks the raw contact deleted.
			return db.delete("raw_contacts", where, whereArgs);
		}
		case DATA: {
			Cursor owners = db.query(true, "data", new String[] {"raw_contact_id"}, selection, args, null, null, null, null);
			int n = db.delete("data", selection, args);
			while (owners.moveToNext()) {
				bump(owners.getLong(0));
			}
			owners.close();
			return n;
		}
		default:
			return 0;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** The raw contacts owning the matching data rows change: their name follows the name row, their version rises. */
	private void changed(String selection, String[] args) {
		Cursor owners = db.query(true, "data", new String[] {"raw_contact_id"}, selection, args, null, null, null, null);
		while (owners.moveToNext()) {
			long raw = owners.getLong(0);
			db.execSQL("UPDATE raw_contacts SET display_name = COALESCE((SELECT data1 FROM data WHERE raw_contact_id = ?"
					+ " AND mimetype = 'vnd.android.cursor.item/name' ORDER BY _id DESC LIMIT 1), display_name) WHERE _id = ?",
					new Object[] {raw, raw});
			bump(raw);
		}
		owners.close();
	}

	private void bump(long raw) {
		db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id = ?", new Object[] {raw});
	}

	/** The raw contacts a uri with its selection names: the one its id names, within the selection. */
	private static String rawWhere(Uri uri, String selection) {
		return MATCHER.match(uri) == RAW_ID ? and("_id = ?", selection) : selection;
	}

	/** The arguments of rawWhere: the uri's id first, then the caller's own. */
	private static String[] rawArgs(Uri uri, String[] args) {
		if (MATCHER.match(uri) != RAW_ID) {
			return args;
		}
		String[] merged = new String[args == null ? 1 : args.length + 1];
		merged[0] = String.valueOf(ContentUris.parseId(uri));
		if (args != null) {
			System.arraycopy(args, 0, merged, 1, args.length);
		}
		return merged;
	}

	private static String and(String a, String b) {
		return b == null || b.isEmpty() ? a : a + " AND (" + b + ")";
	}
}
