/*
 * Keeps notices in one SQLite table with autoincrement ids. Callers pass ids as strings and get
 * rows back as string arrays. A notice starts unread through insert and changes state only through
 * update, which rewrites message and state together.
 */
package common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The pushed notices: each row a message and its state, "0" unread or "1" read.
 */
public class ALARMDBHelper extends SQLiteOpenHelper {
	private static final String TABLE = "alarm";

	public ALARMDBHelper(Context context) {
		super(context, "alarm.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// state is TEXT, so unread and read are the strings "0" and "1".
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT, state TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores a new unread notice and returns its index. */
	public long insert(String message) {
		ContentValues values = new ContentValues();
		values.put("message", message);
		values.put("state", "0");
		// Returns the new row id, or -1 when SQLite cannot insert.
		return getWritableDatabase().insert(TABLE, null, values);
	}

	/** Every notice, newest first, as {message, state, index}. */
	public String[][] queryAllInfo() {
		// Ids only grow, so id DESC puts the newest first. The column order message, state, id
		// differs from queryInfoByIndex.
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "message", "state", "id" }, null, null, null, null, "id DESC");
		// The array is sized from the count, so an empty table gives a zero-length array, not
		// null.
		String[][] rows = new String[c.getCount()][];
		for (int i = 0; c.moveToNext(); i++) {
			rows[i] = new String[] { c.getString(0), c.getString(1), c.getString(2) };
		}
		c.close();
		return rows;
	}

	public int queryAllInfoNotRead() {
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "id" }, "state = ?", new String[] { "0" }, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/** {index, message, state} of the notice, or null. */
	public String[] queryInfoByIndex(String index) {
		// Columns come back as id, message, state.
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "id", "message", "state" }, "id = ?", new String[] { index }, null, null, null);
		String[] row = c.moveToNext() ? new String[] { c.getString(0), c.getString(1), c.getString(2) } : null;
		c.close();
		return row;
	}

	/** Gives the notice at index the message and state. */
	public int update(String index, String message, String state) {
		ContentValues values = new ContentValues();
		values.put("message", message);
		values.put("state", state);
		// Both columns are written, so marking a notice read means passing its current message
		// with state "1". Returns the number of rows changed, 0 for an unknown id.
		return getWritableDatabase().update(TABLE, values, "id = ?", new String[] { index });
	}

	/** The count deleted, or -1 when there was no such notice. */
	public long delete(String index) {
		int count = getWritableDatabase().delete(TABLE, "id = ?", new String[] { index });
		// Turns 0 into -1; an id matches at most one row, so success returns 1.
		return count == 0 ? -1 : count;
	}

	public boolean deleteAll() {
		// Always returns true; the count of deleted rows is not used.
		getWritableDatabase().delete(TABLE, null, null);
		return true;
	}

	public void cleanup() {
		close();
	}
}
