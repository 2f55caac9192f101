/*
 * Drives the friend screens, the notice list and PushService under Robolectric against a local
 * CloudServer holding two accounts. setUp stores this phone's id as the first account's push token
 * and writes its login to the "sharefile" preferences and EditorKey. It also clears the
 * FriendManager singleton, so every screen runs signed in as that account with no friends. Pushes
 * sent through cloud.push reach the started PushService, which raises notifications, updates the
 * menu badge and the local stores. The tests then open the resulting screens from the notification
 * intents or from the ALARMDBHelper rows that noticesWith inserts.
 */
package com.meldenix.idocare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gooclinet.adapter.Friend;
import com.gooclinet.adapter.FriendManager;
import com.goolink.comm.GooLinkPack;
import com.meldenix.hdivs.R;

import common.db.ALARMDBHelper;
import common.setting.EditorKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.CameraServer;
import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsAndNoticesTest {
	private CloudServer cloud;
	/**
	 * ann is the signed-in account and bob the other party; their request, friend and share sets
	 * on the cloud are read and changed directly.
	 */
	private CloudServer.Account ann, bob;
	private String token;
	/**
	 * Null unless startPush ran; tearDown destroys the service only when one was started.
	 */
	private ServiceController<PushService> push;

	@Before
	public void setUp() throws Exception {
		cloud = TestSupport.startCloud();
		ann = cloud.addAccount("ann@example.com", "secret1");
		bob = cloud.addAccount("bob@example.com", "secret2");
		token = TestSupport.storePhoneId("phone1");
		// Giving the signed-in account this phone's token is what routes cloud.push to this phone.
		ann.token = token;
		// bob's token differs from this phone's, so nothing sent to bob reaches the running
		// service.
		bob.token = "idocare/phone2";
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so screens built afterwards read the login at once.
		app.getSharedPreferences("sharefile", Context.MODE_PRIVATE).edit().putString(EditorKey.LOGINACCOUNT, ann.email)
				.putString(EditorKey.LOGINPASSWORD, ann.password).putString(EditorKey.LOGINID, String.valueOf(ann.id)).commit();
		EditorKey.USERID = String.valueOf(ann.id);
		EditorKey.USERACCOUNT = ann.email;
		// FriendManager is a singleton, so friends from an earlier test are cleared here.
		FriendManager.getInstance().clean();
	}

	@After
	public void tearDown() {
		if (push != null) {
			push.destroy();
		}
		cloud.stop();
	}

	/** A finger held on a row past the long-press time, then lifted. */
	private static void longPress(ListView list, int position) {
		// getChildAt counts from the first visible row; position 0 with the list unscrolled is
		// child 0.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// Idles the main looper past the tap timeout plus the long-press timeout plus 100 ms, so
		// the long-press callback runs before the finger lifts.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
				android.view.ViewConfiguration.getTapTimeout() + android.view.ViewConfiguration.getLongPressTimeout() + 100));
		// The up event uses the same down time and the current uptime, and idling afterwards runs
		// whatever the release posted.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void startPush() {
		push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
	}

	/**
	 * The friendship is made on the cloud and in the local FriendManager, so screens list bob
	 * without fetching.
	 */
	private void befriendBob() {
		cloud.befriend(ann, bob);
		FriendManager.getInstance().addFriend(new Friend(String.valueOf(bob.id), bob.number, bob.number));
	}

	@Test
	public void aFriendIsAskedByAccountAndRefusedWhenItIsOneself() {
		FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		friends.findViewById(R.id.addButton).performClick();
		AlertDialog ask = TestSupport.latestAlert();
		((EditText) shadowOf(ask).getView()).setText("12345");
		TestSupport.confirm();
		assertEquals(friends.getString(R.string.input_err) + friends.getString(R.string.account) + friends.getString(R.string.len_10),
				ShadowToast.getTextOfLatestToast());

		((EditText) shadowOf(TestSupport.latestAlert()).getView()).setText(bob.number);
		TestSupport.confirm();
		TestSupport.waitFor("the request", () -> bob.requestsFrom.contains(ann.id));
		// Success shows as an alert titled send_succ after the cloud records the request.
		TestSupport.waitFor("the answer", () -> TestSupport.latestAlert() != null
				&& friends.getString(R.string.send_succ).equals(shadowOf(TestSupport.latestAlert()).getTitle().toString()));
	}

	@Test
	public void aFriendIsRenamedAndDeleted() {
		befriendBob();
		FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.lvDynamic);
		assertEquals(1, list.getCount());
		// The click with a null view opens FriendInfoActivity for row 0, and its intent is kept to
		// reopen the page later.
		list.performItemClick(null, 0, 0);
		Intent toInfo = shadowOf(friends).getNextStartedActivity();
		FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, toInfo).setup().get();
		assertEquals(bob.number, ((TextView) info.findViewById(R.id.friend_account)).getText().toString());
		info.findViewById(R.id.edite_dele).performClick();
		((EditText) info.findViewById(R.id.friend_name)).setText("Bobby");
		info.findViewById(R.id.save_dele).performClick();
		// The rename must reach both the cloud's friend map and the local FriendManager.
		TestSupport.waitFor("the new name", () -> "Bobby".equals(ann.friends.get(bob.id))
				&& "Bobby".equals(FriendManager.getInstance().getFriendList().get(0).fname()));

		// A long press must not open the friend page; it asks to delete instead, and confirm
		// accepts.
		longPress(list, 0);
		assertNull("a long press opens no friend", shadowOf(friends).getNextStartedActivity());
		TestSupport.confirm();
		TestSupport.waitFor("the friend gone", () -> FriendManager.getInstance().size() == 0 && ann.friends.isEmpty());
		// The deletion removes the friendship from both accounts, not just the signed-in one.
		assertFalse(bob.friends.containsKey(ann.id));
		// a friend no longer in the list closes its page at once
		assertTrue(Robolectric.buildActivity(FriendInfoActivity.class, toInfo).setup().get().isFinishing());
	}

	@Test
	public void theFriendsTickedToShareWithAreTheOnesShownTicked() {
		befriendBob();
		CloudServer.Account cat = cloud.addAccount("cat@example.com", "secret3");
		FriendManager.getInstance().addFriend(new Friend(String.valueOf(cat.id), cat.number, cat.number));
		// Share mode with an empty shareList starts with nobody ticked and returns the ticked
		// friends as checkArray.
		FriendListActivity pick = Robolectric.buildActivity(FriendListActivity.class, new Intent().putExtra("comeFrom", "share")
				.putExtra("shareList", "").putExtra("mActivityName", "MainActivity2")).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.lvDynamic);
		View row = list.getAdapter().getView(0, null, list);
		((android.widget.CheckBox) row.findViewById(R.id.checkButton)).setChecked(true);
		// the list hands a row scrolled away to another friend, and back
		row = list.getAdapter().getView(1, row, list);
		assertFalse(((android.widget.CheckBox) row.findViewById(R.id.checkButton)).isChecked());
		row = list.getAdapter().getView(0, row, list);
		assertTrue(((android.widget.CheckBox) row.findViewById(R.id.checkButton)).isChecked());
		pick.findViewById(R.id.addButton).performClick();
		// Only bob, ticked at position 0, is returned.
		assertEquals(java.util.Arrays.asList(String.valueOf(bob.id)), shadowOf(pick).getResultIntent().getStringArrayListExtra("checkArray"));
	}

	@Test
	public void aNoticeArrivesShowsInTheBarOpensAndCountsInTheMenu() {
		NaviListActivity menu = Robolectric.buildActivity(NaviListActivity.class).setup().get();
		TextView badge = (TextView) menu.findViewById(R.id.notice_number);
		startPush();
		// The cloud must hold the pending request so that refusing it can be seen as requestsFrom
		// emptying.
		ann.requestsFrom.add(bob.id);
		// Push text before "|" is what the user sees; after it come ";"-separated key=value
		// fields, here mtype=fapush.
		cloud.push(token, "Friend request from " + bob.number + "|mtype=fapush;ud=" + ann.id + ";ui=" + bob.number);
		NotificationManager bar = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor("the notification", () -> shadowOf(bar).getAllNotifications().size() == 1);
		// One unread notice shows the badge layout with the text "1".
		TestSupport.waitFor("the badge", () -> menu.findViewById(R.id.notice_layout).isShown() && "1".equals(badge.getText().toString()));

		Notification shown = shadowOf(bar).getAllNotifications().get(0);
		// The notification's content intent opens MessageActivity with the notice.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		MessageActivity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		assertTrue(((TextView) message.findViewById(R.id.JBInfo)).getText().toString().startsWith("Friend request from"));
		// caneJB refuses the request on the cloud, and the menu badge then hides.
		message.findViewById(R.id.caneJB).performClick();
		TestSupport.waitFor("the refusal", () -> ann.requestsFrom.isEmpty());
		TestSupport.waitFor("the badge down", () -> !menu.findViewById(R.id.notice_layout).isShown());
		// Opening the notice list clears the bar's notifications.
		Robolectric.buildActivity(NoticeListActivity.class).setup();
		assertEquals(0, shadowOf(bar).getAllNotifications().size());
	}

	private NoticeListActivity noticesWith(String... messages) {
		// Rows are inserted directly into the notice database and the helper is cleaned up before
		// the list screen reads them.
		ALARMDBHelper store = new ALARMDBHelper(RuntimeEnvironment.getApplication());
		for (String m : messages) {
			store.insert(m);
		}
		store.cleanup();
		return Robolectric.buildActivity(NoticeListActivity.class).setup().get();
	}

	@Test
	public void acceptingAFriendRequestPutsEachInTheOthersList() {
		ann.requestsFrom.add(bob.id);
		NoticeListActivity notices = noticesWith("Friend request from " + bob.number + "|mtype=fapush;ud=" + ann.id + ";ui=" + bob.number);
		ListView list = (ListView) notices.findViewById(R.id.alarm_list);
		// Clicking the notice shows only its text before "|", and confirming accepts the request.
		list.performItemClick(null, 0, 0);
		assertEquals("Friend request from " + bob.number, TestSupport.alertMessage());
		TestSupport.confirm();
		// Acceptance adds each account to the other's friends, adds bob to the local list and
		// marks the notice read.
		TestSupport.waitFor("the friendship", () -> ann.friends.containsKey(bob.id) && bob.friends.containsKey(ann.id));
		TestSupport.waitFor("the friend in the list", () -> FriendManager.getInstance().isExist(bob.number));
		TestSupport.waitFor("the notice read", () -> new ALARMDBHelper(notices).queryAllInfoNotRead() == 0);
	}

	@Test
	public void eachNoticeTypeGetsItsDialog() {
		// The list shows rows in reverse insertion order, so the alarm inserted first is at
		// position 3 and "strange" at position 0.
		NoticeListActivity notices = noticesWith("[door][1][motion][2026-12-01 10:00:00]", "Bob accepted|mtype=friadd;ui=1",
				"door was deleted|mtype=devdel;dname=door", "strange|mtype=other");
		ListView list = (ListView) notices.findViewById(R.id.alarm_list);
		list.performItemClick(null, 3, 3);
		// The alarm's bracketed fields become one sentence, and channel field 1 is shown as
		// channel 2.
		assertEquals("The device door channel 2 occur an alarm of motion in 2026-12-01 10:00:00", TestSupport.alertMessage());
		TestSupport.confirm();
		// Confirming an alarm starts MainActivity2 with comefrom alarm, the record name and the
		// stored channel "1", not the shown 2.
		Intent watch = shadowOf(notices).getNextStartedActivity();
		assertEquals(MainActivity2.class.getName(), watch.getComponent().getClassName());
		assertEquals("alarm", watch.getStringExtra("comefrom"));
		assertEquals("door", watch.getStringExtra("recordName"));
		assertEquals("1", watch.getStringExtra("channel"));

		list.performItemClick(null, 2, 2);
		assertEquals("Bob accepted", TestSupport.alertMessage());
		assertNotNull(TestSupport.latestAlert().getButton(AlertDialog.BUTTON_POSITIVE));
		TestSupport.confirm();
		list.performItemClick(null, 1, 1);
		assertEquals("door was deleted", TestSupport.alertMessage());
		TestSupport.confirm();
		// After the alarm, friadd and devdel dialogs are confirmed, one of the four rows remains
		// unread.
		TestSupport.waitFor("all read but the unknown one, read at once", () -> new ALARMDBHelper(notices).queryAllInfoNotRead() == 1);
		// Clicking the mtype=other row, which gets no dialog of its own here, marks the last one
		// read.
		list.performItemClick(null, 0, 0);
		TestSupport.waitFor("the unknown one read", () -> new ALARMDBHelper(notices).queryAllInfoNotRead() == 0);
	}

	@Test
	public void noticesAreDeletedCheckedOneByLongPressOrAll() {
		NoticeListActivity notices = noticesWith("a|mtype=friadd", "b|mtype=friadd", "c|mtype=friadd");
		ListView list = (ListView) notices.findViewById(R.id.alarm_list);
		// A long press only asks delete_message and reads nothing, so all 3 rows stay unread.
		longPress(list, 0);
		assertEquals("only the delete question shows", notices.getString(R.string.delete_message),
				shadowOf(TestSupport.latestAlert()).getTitle().toString());
		assertEquals(3, new ALARMDBHelper(notices).queryAllInfoNotRead());
		// Confirming deletes one row, leaving 2; Button_cleanup and a confirm then delete all.
		TestSupport.confirm();
		assertEquals(2, new ALARMDBHelper(notices).queryAllInfo().length);
		notices.findViewById(R.id.Button_cleanup).performClick();
		TestSupport.confirm();
		assertEquals(0, new ALARMDBHelper(notices).queryAllInfo().length);
	}

	@Test
	public void aCamerasAlarmReachesTheSubscribedPhone() throws Exception {
		// The subscription is seeded on the cloud as token to {UID: record name}, so an alarm from
		// that UID is pushed to this phone.
		cloud.alarms.put(token, new java.util.HashMap<String, String>());
		cloud.alarms.get(token).put("CAMUID0000000001", "door");
		// This class starts no CameraServer in setUp, so the test owns one and stops it in
		// finally.
		CameraServer cameras = new CameraServer(GooLinkPack.SEARCH_PORT);
		try {
			startPush();
			// The camera reports a channel 0 motion alarm to the cloud's address. The stored row
			// takes its name door from the subscription, giving "[door][0][motion][...".
			cameras.addCamera("CAMUID0000000001", "admin", "pw", 1).raiseAlarm("127.0.0.1:" + cloud.port(), 0, "motion");
			TestSupport.waitFor("the alarm stored", () -> {
				String[][] rows = new ALARMDBHelper(RuntimeEnvironment.getApplication()).queryAllInfo();
				return rows.length == 1 && rows[0][0].startsWith("[door][0][motion][");
			});
		} finally {
			cameras.stop();
		}
	}

	@Test
	public void aCameraSharedWhileTheAppRunsIsWatchedFromItsNotice() throws Exception {
		CameraServer cameras = new CameraServer(GooLinkPack.SEARCH_PORT);
		// Both controllers stay null until built, so finally destroys only a screen that exists.
		org.robolectric.android.controller.ActivityController<MainActivity2> older = null, watching = null;
		try {
			cameras.addCamera("CAMUID0000000002", "admin", "pw", 1);
			// A main screen already running when the share arrives is what this test covers.
			older = Robolectric.buildActivity(MainActivity2.class).setup();
			startPush();
			// The camera belongs to bob; adding ann's id to sharedWith and yard's id to ann.shared
			// records the share on both sides.
			CloudServer.Device yard = cloud.addDevice(bob, "CAMUID0000000002", "yard", "admin", "pw", "1");
			synchronized (cloud) {
				yard.sharedWith.add(ann.id);
				ann.shared.add(yard.id);
			}
			// The share notice carries the device id, name, user, password, address and channel
			// count that the app stores the camera from.
			cloud.push(token, bob.number + " shared yard|mtype=share;did=" + yard.id + ";dname=yard;duser=admin;dpwd=pw;dev="
					+ yard.address + ";dchanums=1");
			NotificationManager bar = (NotificationManager) older.get().getSystemService(Context.NOTIFICATION_SERVICE);
			TestSupport.waitFor("the notification", () -> shadowOf(bar).getAllNotifications().size() == 1);
			common.device.EyeDeviceManager devices = common.device.EyeDeviceManager.getInstance();
			// The shared camera is stored under the record name "<S1>yard", not under its plain
			// name.
			TestSupport.waitFor("the shared camera stored", () -> devices.getDeviceInfo("<S1>yard") != null);

			Intent open = shadowOf(shadowOf(bar).getAllNotifications().get(0).contentIntent).getSavedIntent();
			MessageActivity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
			// seeJB starts MainActivity2 on the shared camera, and that screen is built as the
			// watching one.
			message.findViewById(R.id.seeJB).performClick();
			watching = Robolectric.buildActivity(MainActivity2.class, shadowOf(message).getNextStartedActivity()).setup();
			older.destroy(); // CLEAR_TOP ends the older main screen after the new one started
			com.video.h264.EyeVideoView video = (com.video.h264.EyeVideoView) watching.get().findViewById(R.id.play_video);
			TestSupport.waitFor("the shared camera's picture", () -> video.getBitmap() != null);
			// The playing source is the shared record.
			assertEquals("<S1>yard", video.getIndet().getRecordName());

			// the status checks go on for the newer screen
			video.stopSource(true);
			common.device.EyeDeviceInfo shared = devices.getDeviceInfo("<S1>yard");
			// After playback stops, the status checks must still run and must see the camera go
			// offline within two UpdataStatus intervals of its removal.
			TestSupport.waitFor("the camera online", () -> shared.getStatus() == 1);
			cameras.removeCamera("CAMUID0000000002");
			TestSupport.waitFor("the camera offline", 2 * com.goolink.comm.UpdataStatus.INTERVAL, () -> shared.getStatus() == 0);

			synchronized (cloud) {
				// The cloud stops listing the share before the devdel notice is pushed.
				ann.shared.remove(yard.id);
			}
			cloud.push(token, "yard was deleted|mtype=devdel;dname=yard");
			View cameraBar = watching.get().findViewById(R.id.cameralayout);
			// The devdel notice must remove the shared camera from the store and from the newer
			// screen's camera bar.
			TestSupport.waitFor("the share gone", () -> devices.getDeviceInfo("<S1>yard") == null
					&& !TestSupport.texts(cameraBar).contains("yard"));
		} finally {
			cameras.stop();
			if (watching != null) {
				watching.destroy();
			}
		}
	}

	@Test
	public void signingInOnAnotherPhoneClosesThisOnesScreens() throws Exception {
		FriendListActivity open = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		startPush();
		// The sign-in body carries the same account with a different token, as a sign-in from a
		// third phone; every value is passed through CloudServer.enc.
		String other = "{\"ui\":\"" + CloudServer.enc(ann.email) + "\",\"up\":\"" + CloudServer.enc(ann.password) + "\",\"token\":\""
				+ CloudServer.enc("idocare/phone3") + "\"}";
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + cloud.port() + "/sign.php")
				.openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(other.getBytes());
		// Opening the input stream sends the request and waits for the cloud's answer.
		conn.getInputStream().close();
		// The push that follows closes this phone's open screens and starts LoginActivity from the
		// application.
		TestSupport.waitFor("this phone's screens to close", open::isFinishing);
		Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
		// The login screen opened this way shows the kicked_out alert.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kicked_out), TestSupport.alertMessage());
	}
}
