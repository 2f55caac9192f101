/*
 * Drives the camera screens through Robolectric against a local CloudServer and a CameraServer on
 * the LAN search port. The covered paths are adding a camera by UID or by address, refused edits,
 * renaming and deleting, the LAN search dialog, switching alarm push on and off, and watching
 * without an account. setUp creates one account and makes it the current user, and tearDown stops
 * both servers. The device store starts unloaded, so each helper loads it before it builds a
 * GooLinkAdd screen. Tests then check the local store, the cloud's records and the list and
 * camera-bar screens.
 */
package com.meldenix.idocare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.AppConfig;
import com.goolink.comm.GooLinkPack;
import com.meldenix.hdivs.R;

import common.db.LocalDeviceDBHelper;
import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileManager;
import common.setting.EditorKey;
import common.setting.EyeSetting;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CameraServer;
import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	/**
	 * Cloud server started fresh for each test; its devices, alarms and pushRequests are inspected
	 * directly.
	 */
	private CloudServer cloud;
	/**
	 * Answers the app's LAN search and video requests for the cameras a test adds.
	 */
	private CameraServer cameras;
	/**
	 * The only account; its id becomes EditorKey.USERID, so every request goes out as this
	 * account.
	 */
	private CloudServer.Account ann;
	/**
	 * The EyeDeviceManager singleton, the local store of cameras that the assertions read.
	 */
	private EyeDeviceManager devices;

	@Before
	public void setUp() throws Exception {
		cloud = TestSupport.startCloud();
		// Listening on GooLinkPack.SEARCH_PORT is what lets the app's LAN search and camera
		// connections reach these cameras.
		cameras = new CameraServer(GooLinkPack.SEARCH_PORT);
		ann = cloud.addAccount("ann@example.com", "secret1");
		EditorKey.USERID = String.valueOf(ann.id);
		// Tests start outside temporary watching; aCameraIsWatchedWithoutAnAccount enters it
		// through the login screen's button.
		AppConfig.isTmpWatch = false;
		// unloaded, as in a new process: the screens that need the store load it
		devices = EyeDeviceManager.getInstance();
		TestSupport.wifiConnected();
	}

	@After
	public void tearDown() throws Exception {
		// Both servers are stopped after every test, so the next test can bind the same ports
		// again.
		cloud.stop();
		cameras.stop();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Opens GooLinkAdd with the same addMode 2 that the list's add button sends, as the first test
	 * asserts.
	 */
	private GooLinkAdd addScreen() {
		devices.loadStoreAll();
		return Robolectric.buildActivity(GooLinkAdd.class,
				new Intent().putExtra("comefrom", 0).putExtra("gengxin", false).putExtra("addMode", 2)).setup().get();
	}

	/**
	 * Fills name, UID, user and password and presses save, but does not wait. Callers wait for
	 * isFinishing on success or for a toast on refusal.
	 */
	private GooLinkAdd addByUid(String name, String uid) {
		GooLinkAdd add = addScreen();
		type(add, R.id.record_name, name);
		type(add, R.id.set_uid, uid);
		type(add, R.id.set_username, "admin");
		type(add, R.id.set_passworld, "pw");
		add.findViewById(R.id.save_dele).performClick();
		return add;
	}

	/**
	 * Opens GooLinkAdd on an existing record chosen by name through the current extra, the same
	 * extra the list puts on a row click.
	 */
	private GooLinkAdd editScreen(String name) {
		devices.loadStoreAll();
		return Robolectric.buildActivity(GooLinkAdd.class, new Intent().putExtra("comefrom", 3).putExtra("current", name)
				.putExtra("isRuns", new String[] { "" }).putExtra("devicetype", 0)).setup().get();
	}

	/** Edits one field of a camera the account no longer knows, until the edit is over. */
	private void editRefused(String name, int field, String text) throws InterruptedException {
		// With the cloud's device table emptied, the account no longer owns the camera, so the
		// save is answered with dev_not_exist.
		cloud.devices.clear();
		GooLinkAdd edit = editScreen(name);
		// edite_dele is pressed before any field is changed, here and in every edit or delete
		// below.
		edit.findViewById(R.id.edite_dele).performClick();
		type(edit, field, text);
		edit.findViewById(R.id.save_dele).performClick();
		// The refusal shows as an alert whose message is the dev_not_exist string.
		TestSupport.waitFor("the refusal", () -> edit.getString(R.string.dev_not_exist).equals(TestSupport.alertMessage()));
		Thread.sleep(2000); // the edit's worker looks for the answer once a second
	}

	@Test
	public void aCameraAddedByUidLandsInTheListAndTheCameraBar() throws Exception {
		// "SHORT" has 5 characters, below the UID length rule. The toast is built as input_err +
		// "UID" + len_10_30, and nothing is stored.
		GooLinkAdd bad = addByUid("door", "SHORT");
		assertEquals(bad.getString(R.string.input_err) + "UID" + bad.getString(R.string.len_10_30), waitToast());
		assertNull(devices.getDeviceInfo("door"));

		// A 16-character UID passes the length check, and the screen closes once the cloud has
		// stored the camera.
		GooLinkAdd add = addByUid("door", "CAMUID0000000001");
		TestSupport.waitFor("the camera to be added", add::isFinishing);
		EyeDeviceInfo door = devices.getDeviceInfo("door");
		// The cloud holds exactly one device at this point, so its first value is the one just
		// added.
		CloudServer.Device stored = cloud.devices.values().iterator().next();
		assertEquals("CAMUID0000000001", stored.address);
		// The local device info string wraps the cloud id as "|" + id + "||"; for example, id 7
		// gives "|7||".
		assertEquals("|" + stored.id + "||", door.getDeviceInfo());

		ListActivity list = Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("comefrom", 3)).setup().get();
		ExpandableListView own = (ExpandableListView) list.findViewById(R.id.dlist);
		assertTrue(TestSupport.texts(own).contains("door"));
		// Clicking the first row of the own-camera list starts the edit screen with current set to
		// door.
		own.performItemClick(own.getAdapter().getView(0, null, own), 0, 0);
		assertEquals("door", shadowOf(list).getNextStartedActivity().getStringExtra("current"));
		list.findViewById(R.id.addButton).performClick();
		assertEquals(2, shadowOf(list).getNextStartedActivity().getIntExtra("addMode", 0));
		// A fresh MainActivity2 must show the new camera in its camera bar.
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		assertTrue(TestSupport.texts(main.findViewById(R.id.cameralayout)).contains("door"));

		// an edit the account refuses leaves the camera as it was
		editRefused("door", R.id.set_passworld, "pw2");
		// The refused edit leaves the stored password at the value typed when the camera was
		// added.
		assertEquals("pw", devices.getDeviceInfo("door").getPassword());
	}

	private String waitToast() {
		// Waits for any toast to appear and returns the newest one's text.
		TestSupport.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aCameraAddedByAddressIsRefusedTwice() throws Exception {
		GooLinkAdd add = addScreen();
		// norm_type switches the form to server and port fields in place of the UID.
		add.findViewById(R.id.norm_type).performClick();
		type(add, R.id.record_name, "gate");
		type(add, R.id.set_server, "127.0.0.1");
		type(add, R.id.set_port, "8000");
		add.findViewById(R.id.save_dele).performClick();
		TestSupport.waitFor("the camera to be added", add::isFinishing);
		assertEquals(8000, devices.getDeviceInfo("gate").getPort());
		assertEquals("127.0.0.1:8000", cloud.devices.values().iterator().next().address);

		GooLinkAdd again = addScreen();
		again.findViewById(R.id.norm_type).performClick();
		type(again, R.id.record_name, "gate2");
		type(again, R.id.set_server, "127.0.0.1");
		type(again, R.id.set_port, "8000");
		again.findViewById(R.id.save_dele).performClick();
		// The same server and port under a new name is refused at once with the jilucontain toast.
		// The assertion runs with no wait, and the screen stays open.
		assertEquals(again.getString(R.string.jilucontain), ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());

		// an edit the account refuses leaves the camera as it was
		editRefused("gate", R.id.set_port, "8001");
		// After the refused edit to 8001 the stored port is still 8000.
		assertEquals(8000, devices.getDeviceInfo("gate").getPort());
	}

	@Test
	public void aRenamedCameraTakesItsFilesAlongAndADeletedOneIsGone() throws Exception {
		// External storage must report mounted for FileManager's project path to be used for
		// camera files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.waitFor("the camera to be added", addByUid("door", "CAMUID0000000001")::isFinishing);
		// A snapshot under Image/door/0 shows whether the rename carries the camera's folder to
		// Image/front/0.
		File snapshot = new File(FileManager.getProjectPath(), "Image/door/0/a.png");
		snapshot.getParentFile().mkdirs();
		snapshot.createNewFile();

		GooLinkAdd edit = editScreen("door");
		edit.findViewById(R.id.edite_dele).performClick();
		type(edit, R.id.record_name, "front");
		edit.findViewById(R.id.save_dele).performClick();
		TestSupport.waitFor("the rename", edit::isFinishing);
		// The rename removes the old record rather than keeping both, keeps the UID and renames
		// the cloud's device.
		assertNull(devices.getDeviceInfo("door"));
		assertEquals("CAMUID0000000001", devices.getDeviceInfo("front").getUID());
		assertEquals("front", cloud.devices.values().iterator().next().name);
		assertTrue(new File(FileManager.getProjectPath(), "Image/front/0/a.png").exists());

		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		assertTrue(TestSupport.texts(main.findViewById(R.id.cameralayout)).contains("front"));
		// Deleting means pressing edite_dele, then the delete button, then the positive button of
		// the confirmation alert.
		GooLinkAdd del = editScreen("front");
		del.findViewById(R.id.edite_dele).performClick();
		del.findViewById(R.id.settings_dele_btn).performClick();
		TestSupport.latestAlert().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the delete", del::isFinishing);
		assertNull(devices.getDeviceInfo("front"));
		assertTrue(cloud.devices.isEmpty());
		// The already-open main screen refreshes its bar later, so this step waits instead of
		// asserting straight away.
		TestSupport.waitFor("the main screen's bar without it", () -> !TestSupport.texts(main.findViewById(R.id.cameralayout)).contains("front"));
	}

	@Test
	public void theLanSearchListsTheCamerasAndFillsTheUid() throws Exception {
		cameras.addCamera("", "admin", "pw", 1); // a reply naming no camera, answered first, lists nothing
		cameras.addCamera("CAMUID0000000001", "admin", "pw", 1);
		cameras.addCamera("CAMUID0000000002", "admin", "pw", 1);
		GooLinkAdd add = addScreen();
		// the status checks an earlier screen left running end, their results with them: the dialog searches itself
		com.goolink.comm.UpdataStatus.updataStatus(add, null, 1);
		com.goolink.comm.UpdataStatus.close(true);
		com.goolink.comm.UpdataStatus.isWlanSearch = false;
		// A local camera with UID 0002 makes that search result already known, so its row must be
		// disabled and only UID 0001 is selectable.
		devices.createDeviceInfo("door").setUID("CAMUID0000000002");
		add.findViewById(R.id.wlan_image).performClick();
		// Exactly two rows are expected from three replies, because the reply with an empty UID is
		// not listed.
		TestSupport.waitFor("the cameras found", () -> {
			android.widget.ListView list = latestList();
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
		});
		android.widget.ListView list = latestList();
		int free = -1;
		// Finds the index of the free camera's row and checks that the other row is disabled.
		for (int i = 0; i < 2; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			String uid = ((android.widget.TextView) row.findViewById(R.id.content_001)).getText().toString();
			if (uid.equals("CAMUID0000000001")) {
				free = i;
			} else {
				assertFalse(list.getAdapter().isEnabled(i));
			}
		}
		// Picking the free row fills set_uid with its UID, which may happen after the click
		// returns.
		list.performItemClick(list.getAdapter().getView(free, null, list), free, free);
		TestSupport.waitFor("the UID", () -> "CAMUID0000000001".equals(((EditText) add.findViewById(R.id.set_uid)).getText().toString()));
	}

	/**
	 * Returns null while no dialog exists, so the wait above can poll before the search dialog
	 * opens.
	 */
	private static android.widget.ListView latestList() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d == null ? null : (android.widget.ListView) d.findViewById(R.id.listView1);
	}

	@Test
	public void theAlarmPushIsSwitchedOnAndOff() {
		TestSupport.waitFor("the camera to be added", addByUid("door", "CAMUID0000000001")::isFinishing);
		// The stored phone id is the token under which the cloud records this phone's alarm
		// subscriptions.
		String token = TestSupport.storePhoneId("phone1");
		GooLinkAdd edit = editScreen("door");
		edit.findViewById(R.id.alarmOpen).performClick();
		// Opening alarms subscribes token to UID 0001 under the camera name, and the local alarm
		// flag for that UID becomes 1.
		TestSupport.waitFor("the subscription", () -> cloud.alarms.containsKey(token)
				&& "door".equals(cloud.alarms.get(token).get("CAMUID0000000001")));
		TestSupport.waitFor("the state kept", () -> new LocalDeviceDBHelper().queryAlarmByUID("CAMUID0000000001") == 1);

		edit.findViewById(R.id.alarmClose).performClick();
		TestSupport.waitFor("the unsubscription", () -> cloud.alarms.get(token).isEmpty());
		TestSupport.waitFor("the state kept", () -> new LocalDeviceDBHelper().queryAlarmByUID("CAMUID0000000001") == 0);
		// Exactly two requests to /pd.php are allowed: one to switch on and one to switch off,
		// with no retries.
		assertEquals("one request each way", 2, java.util.Collections.frequency(cloud.pushRequests, "/pd.php"));
	}

	@Test
	public void aCameraIsWatchedWithoutAnAccount() throws Exception {
		// This camera has 2 channels, which the app learns only when it first plays.
		cameras.addCamera("CAMUID0000000003", "admin", "pw", 2);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button_tmp_watch).performClick();
		// The temporary-watch button starts GooLinkAdd, and that intent is replayed here.
		Intent toAdd = shadowOf(login).getNextStartedActivity();
		GooLinkAdd add = Robolectric.buildActivity(GooLinkAdd.class, toAdd).setup().get();
		type(add, R.id.record_name, "lobby");
		type(add, R.id.set_uid, "CAMUID0000000003");
		type(add, R.id.set_username, "admin");
		type(add, R.id.set_passworld, "pw");
		add.findViewById(R.id.save_dele).performClick();
		// Without an account, save goes straight on to MainActivity2, and the camera is kept in
		// EyeSetting as the temporary-watch device.
		Intent toMain = shadowOf(add).getNextStartedActivity();
		assertEquals(MainActivity2.class.getName(), toMain.getComponent().getClassName());
		assertEquals("CAMUID0000000003", new EyeSetting(add).getDeviceInfoTmpWatch().getUID());

		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, toMain).setup().get();
		assertEquals(1, devices.size());
		assertTrue(TestSupport.texts(main.findViewById(R.id.cameralayout)).contains("lobby"));
		// The right menu has no entries while watching without an account.
		assertEquals(0, ((android.widget.LinearLayout) main.findViewById(R.id.right_menu)).getChildCount());

		// the camera tells its two channels at the first play; it stays in the list and the bar
		android.widget.LinearLayout row = (android.widget.LinearLayout) main.findViewById(R.id.camera_layout);
		row.getChildAt(0).performClick();
		com.video.h264.EyeVideoView video = (com.video.h264.EyeVideoView) main.findViewById(R.id.play_video);
		TestSupport.waitFor("a frame", () -> video.getBitmap() != null);
		TestSupport.waitFor("both channels in the bar", () -> row.getChildCount() == 2);
		assertEquals(1, devices.size());
		// The video source is stopped before tearDown stops the camera server.
		video.stopSource(true);
	}
}
