/*
 * Stores one row per camera UID in a SQLite table opened with the context from Utils. Each read
 * returns one column, and each write replaces the whole row.
 */
package common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import common.util.Utils;

/**
 * Per camera UID: its video mode and whether its alarm push is on.
 */
public class LocalDeviceDBHelper extends SQLiteOpenHelper {
	private static final String TABLE = "localdevice";

	public LocalDeviceDBHelper() {
		super(Utils.getContext(), "localdevice.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT PRIMARY KEY, videoMode INTEGER, alarm INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private int query(String column, String uid) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] { column }, "uid = ?", new String[] { uid }, null, null, null);
		// A missing row reads as 0, so an unknown UID looks the same as a stored 0.
		int value = c.moveToNext() ? c.getInt(0) : 0;
		c.close();
		return value;
	}

	/** The video mode, 0 when none is kept. */
	public int queryModeByUID(String uid) {
		return query("videoMode", uid);
	}

	/** 1 when the alarm push is on, else 0. */
	public int queryAlarmByUID(String uid) {
		return query("alarm", uid);
	}

	public void insertOrUpdate(String uid, int videoMode, int alarm) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("videoMode", videoMode);
		values.put("alarm", alarm);
		// REPLACE on the uid key swaps the whole row, so both values must be given even when only
		// one changes.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void cleanup() {
		close();
	}
}
