/*
 * Keeps one shared in-memory list of cameras, mirrored in an SQLite table, and a listener that is
 * told when the list changes. setContext must come first, because db() opens the store with that
 * context. loadStoreAll then fills the list once, createDeviceInfo and the setters change entries
 * in memory, and saveStore or updataDeviceList writes them back. Most methods hold the instance
 * lock, so other threads see whole updates, and findAllAtList hands out a copy to iterate over.
 * The camera watched without an account sits in the list, but saveStore never writes it.
 */
package common.device;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * The cameras on this phone, by record name ("<Sn>name" for those shared to the user), kept in
 * the database "eyedevice.db".
 */
public class EyeDeviceManager {
	public interface DeviceManagerCallBack {
		void updataDeviceList();
	}

	private static final EyeDeviceManager instance = new EyeDeviceManager();
	private static final String TABLE = "device";

	private final LinkedList<EyeDeviceInfo> devices = new LinkedList<EyeDeviceInfo>();
	private Context context;
	private SQLiteOpenHelper store;
	private boolean loaded;
	/**
	 * The unstored camera added by loadTmpWatch, matched by identity; only removeAll clears it.
	 */
	private EyeDeviceInfo tmpWatch;
	private DeviceManagerCallBack listener;

	EyeDeviceManager() {
	}

	public static EyeDeviceManager getInstance() {
		return instance;
	}

	/** The application whose store this is; a new application starts unloaded. */
	public synchronized void setContext(Context ctx) {
		// The comparison uses the application context, so all activities of one app share a single
		// store and list.
		if (context != ctx.getApplicationContext()) {
			context = ctx.getApplicationContext();
			store = null;
			loaded = false;
			devices.clear();
		}
	}

	public void setListener(DeviceManagerCallBack callBack) {
		listener = callBack;
	}

	/** Drops the listener, if it is still this one. */
	public void removeListener(DeviceManagerCallBack callBack) {
		if (listener == callBack) {
			listener = null;
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Opens the helper lazily on first use; name is the primary key, so there is one row per
	 * record name.
	 */
	private SQLiteDatabase db() {
		if (store == null) {
			store = new SQLiteOpenHelper(context, "eyedevice.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, uid TEXT, host TEXT, port INTEGER,"
							+ " user TEXT, password TEXT, chanTotal INTEGER, chanDefault INTEGER, veri INTEGER, info TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return store.getWritableDatabase();
	}

	/** Reads the stored cameras, once. */
	public synchronized void loadStoreAll() {
		if (loaded) {
			return;
		}
		devices.clear();
		// With no column list the cursor returns the columns in their CREATE TABLE order, which
		// indices 0 to 9 below rely on; ordering by rowid gives the order in which rows were first
		// inserted.
		Cursor c = db().query(TABLE, null, null, null, null, null, "rowid");
		while (c.moveToNext()) {
			EyeDeviceInfo device = new EyeDeviceInfo(c.getString(0));
			device.setUID(c.getString(1));
			device.setHost(c.getString(2));
			device.setPort(c.getInt(3));
			device.setUser(c.getString(4));
			device.setPassword(c.getString(5));
			device.setChanTotal((byte) c.getInt(6));
			device.setChanDefault(c.getInt(7));
			device.setVeri((byte) c.getInt(8));
			device.setDeviceInfo(c.getString(9));
			devices.add(device);
		}
		c.close();
		// Set only after the whole table is read; repeat calls then return at once until
		// setContext switches application.
		loaded = true;
	}

	public synchronized LinkedList<EyeDeviceInfo> findAllAtList() {
		return new LinkedList<EyeDeviceInfo>(devices);
	}

	public synchronized int size() {
		return devices.size();
	}

	public synchronized EyeDeviceInfo getDeviceInfo(String name) {
		for (EyeDeviceInfo device : devices) {
			if (device.getDeviceName().equals(name)) {
				return device;
			}
		}
		return null;
	}

	/** The camera of that name, made when there is none. */
	public synchronized EyeDeviceInfo createDeviceInfo(String name) {
		EyeDeviceInfo device = getDeviceInfo(name);
		if (device == null) {
			device = new EyeDeviceInfo(name);
			devices.add(device);
		}
		return device;
	}

	/** Stores the camera of that name as it is now. */
	public synchronized void saveStore(String name) {
		EyeDeviceInfo device = getDeviceInfo(name);
		// A name missing from the list is not written, and neither is the temporary camera.
		if (device == null || device == tmpWatch) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("uid", device.getUID());
		values.put("host", device.getHost());
		values.put("port", device.getPort());
		values.put("user", device.getUser());
		values.put("password", device.getPassword());
		values.put("chanTotal", device.getChanTotal());
		values.put("chanDefault", device.getChanDefault());
		values.put("veri", device.getVeri());
		values.put("info", device.getDeviceInfo());
		// Update first and insert only when no row matched, so saving the same camera twice keeps
		// a single row.
		if (db().update(TABLE, values, "name = ?", new String[] { name }) == 0) {
			values.put("name", name);
			db().insert(TABLE, null, values);
		}
	}

	public synchronized void removeDeviceInfo(String name) {
		EyeDeviceInfo device = getDeviceInfo(name);
		if (device != null) {
			devices.remove(device);
		}
		// The row is deleted even when the name is not in the list.
		db().delete(TABLE, "name = ?", new String[] { name });
	}

	/** Forgets every camera, here and in the store; both are then known to be empty. */
	public synchronized void removeAll() {
		devices.clear();
		tmpWatch = null;
		db().delete(TABLE, null, null);
		// Marked loaded so that a later loadStoreAll does not reread the now empty table.
		loaded = true;
	}

	/** Puts the camera watched without an account in the list; it isn't stored. */
	public synchronized void loadTmpWatch(EyeDeviceInfo device) {
		// Skipped when a camera of that name is already listed, so a stored camera keeps its place
		// and tmpWatch stays unset.
		if (device != null && getDeviceInfo(device.getDeviceName()) == null) {
			devices.add(device);
			tmpWatch = device;
		}
	}

	/** Stores every camera and tells the listener, on the main thread, that the list changed. */
	public void updataDeviceList() {
		// Iterates a copy because this method does not hold the lock and saveStore takes it on
		// each call; the listener is read when the posted task runs, so a listener removed before
		// then is not called.
		for (EyeDeviceInfo device : findAllAtList()) {
			saveStore(device.getDeviceName());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.updataDeviceList();
				}
			}
		});
	}

	public synchronized boolean findByUID(String uid) {
		for (EyeDeviceInfo device : devices) {
			if (device.getUID().equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/** Whether a camera other than curName already has this host and port. */
	public synchronized boolean isSameDevice(String curName, String newName, String host, int port) {
		for (EyeDeviceInfo device : devices) {
			if (!device.getDeviceName().equals(curName) && device.getHost().equals(host) && device.getPort() == port) {
				return true;
			}
		}
		return false;
	}

	/** Copies the named camera, or empty values, into the "sharefile" preferences. */
	public static void setToSettings(SharedPreferences sp, String name) {
		// A null or unknown name writes a blank camera with name "", port 0 and channel count 0;
		// commit writes synchronously.
		EyeDeviceInfo device = name == null ? null : instance.getDeviceInfo(name);
		if (device == null) {
			device = new EyeDeviceInfo();
		}
		sp.edit().putString("deviceName", device.getDeviceName()).putString("userName", device.getUser())
				.putString("passWord", device.getPassword()).putString("deviceIP", device.getHost())
				.putInt("devicePort", device.getPort()).putInt("chanTotal", device.getChanTotal())
				.putString("uid", device.getUID()).commit();
	}
}
