/*
 * Robolectric tests of sharing a camera to WeChat and opening it on another phone. setUp starts a
 * local CloudServer and a CameraServer on the fixed search port. It registers one two-channel
 * camera for an account on both and stores it on the phone with its cloud id. Each test drives a
 * share screen, reads the request WXAPIFactory kept, then delivers the answer intent to
 * WXEntryActivity and waits for the cloud to record the share.
 */
package com.meldenix.idocare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.AppConfig;
import com.goolink.comm.GooLinkPack;
import com.meldenix.hdivs.R;
import com.meldenix.idocare.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.setting.EditorKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CameraServer;
import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WechatShareTest {
	/**
	 * Fresh for each test and stopped in tearDown.
	 */
	private CloudServer cloud;
	private CameraServer cameras;
	private CloudServer.Account ann;
	private CloudServer.Device door;

	@Before
	public void setUp() throws Exception {
		// External storage is reported as mounted, so code that checks the storage state goes on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppConfig.isTmpWatch = false;
		// SHAREINFO is static, and the last test sets it, so each test starts with it cleared.
		GlobalUtil.SHAREINFO = null;
		cloud = TestSupport.startCloud();
		// The camera server listens on GooLinkPack.SEARCH_PORT, so the app's LAN search reaches
		// it. This is also why tearDown must stop it.
		cameras = new CameraServer(GooLinkPack.SEARCH_PORT);
		cameras.addCamera("CAMUID0000000001", "admin", "pw", 2);
		ann = cloud.addAccount("ann@example.com", "secret1");
		door = cloud.addDevice(ann, "CAMUID0000000001", "door", "admin", "pw", "2");
		// The signed-in user id is set directly, as a string of the account's cloud id.
		EditorKey.USERID = String.valueOf(ann.id);
		// The device info carries the cloud id in its second "|" field, so an id of 5 gives
		// "|5||". The shares below read that id back from it.
		TestSupport.storeCamera("door", "CAMUID0000000001", "pw", 2).setDeviceInfo("|" + door.id + "||");
		// Saved again because setDeviceInfo ran after storeCamera's own save.
		EyeDeviceManager.getInstance().saveStore("door");
		// Cleared so that lastReq can only be this test's request.
		WXAPIFactory.lastReq = null;
	}

	@After
	public void tearDown() throws Exception {
		// Both servers are stopped so the fixed search port is free for the next test's
		// CameraServer.
		cloud.stop();
		cameras.stop();
	}

	/** WeChat's answer, as the stand-in sends it, reaching the app's entry activity. */
	private static void weChatAnswers() {
		// The next started intent is popped from the application's queue, so each answer is read
		// only once.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Compared by class-name string, since that name lies under the R package rather than this
		// test's package.
		assertEquals("com.meldenix.hdivs.wxapi.WXEntryActivity", answer.getComponent().getClassName());
		// setup() runs the entry activity's creation, which handles the answer and lets the app
		// report the share to the cloud.
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
	}

	@Test
	public void thePlayingCameraIsSharedToAWeChatChat() {
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		EyeVideoView video = (EyeVideoView) main.findViewById(R.id.play_video);
		// MainActivity2 itself is the playback callback.
		TestSupport.play(video, "door", 1, main);
		// The share needs a frame, since the thumbnail checked below comes from the playing
		// picture.
		TestSupport.waitFor("a frame", () -> video.getBitmap() != null);
		GridView panel = (GridView) main.findViewById(R.id.share_grid);
		// Position 0 in the share grid gives the chat (session) scene.
		panel.performItemClick(null, 0, 0);

		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// extInfo is split on "|". Field 1 is the key the cloud files the share under, field 2 the
		// cloud id, field 3 the UID and field 7 the channel being played.
		String[] info = ((WXAppExtendObject) req.message.mediaObject).extInfo.split("\\|");
		assertEquals(String.valueOf(door.id), info[2]);
		assertEquals("CAMUID0000000001", info[3]);
		assertEquals("1", info[7]);
		assertTrue(req.message.thumbData.length > 0);
		weChatAnswers();
		// The -1 default keeps a missing key from matching a real id, and the int comparison
		// unboxes the stored Integer.
		TestSupport.waitFor("the share recorded", () -> door.id == cloud.shareIds.getOrDefault(info[1], -1));
		TestSupport.waitFor("the toast", () -> main.getString(R.string.share_succ).equals(ShadowToast.getTextOfLatestToast()));
		// The stream is stopped so its threads don't run into the next test.
		video.stopSource(true);
	}

	@Test
	public void aCameraIsSharedToMomentsFromItsPage() {
		// The camera page opens for the stored camera "door". The extras are the ones this page
		// reads.
		GooLinkAdd page = Robolectric.buildActivity(GooLinkAdd.class, new Intent().putExtra("comefrom", 3).putExtra("current", "door")
				.putExtra("isRuns", new String[] { "" }).putExtra("devicetype", 0)).setup().get();
		page.findViewById(R.id.share_button).performClick();
		// The share menu is a PopupWindow, found through the application's shadow.
		android.widget.PopupWindow menu = shadowOf(page.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) menu.getContentView().findViewById(R.id.share_grid);
		// Position 1 in the grid gives the Moments (timeline) scene, which sends a web page
		// instead of app data.
		grid.performItemClick(null, 1, 1);

		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// The link must go through the CloudServer's address, so it depends on userURL as set by
		// startCloud.
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith("http://" + GlobalUtil.userURL + "/geturl.php?url="));
		weChatAnswers();
		// The share key isn't known here, so the test only looks for the device id among the
		// recorded values.
		TestSupport.waitFor("the share recorded", () -> cloud.shareIds.containsValue(door.id));
	}

	@Test
	public void aCancelledSharePostsNothing() {
		GooLinkAdd page = Robolectric.buildActivity(GooLinkAdd.class, new Intent().putExtra("comefrom", 3).putExtra("current", "door")
				.putExtra("isRuns", new String[] { "" }).putExtra("devicetype", 0)).setup().get();
		page.findViewById(R.id.share_button).performClick();
		GridView grid = (GridView) shadowOf(page.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_grid);
		grid.performItemClick(null, 0, 0);
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The answer intent is changed to report ERR_USER_CANCEL before it reaches the entry
		// activity.
		answer.putExtra(WXAPIFactory.EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		// a share that WeChat answers OK is posted and told by then
		page.findViewById(R.id.share_button).performClick();
		((GridView) shadowOf(page.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_grid))
				.performItemClick(null, 0, 0);
		weChatAnswers();
		TestSupport.waitFor("the share posted", () -> ShadowToast.showedToast(page.getString(R.string.share_succ)));
		// Exactly one toast overall means the cancelled share showed none.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void aSharedCameraOpensFromWeChatAndJoinsTheNewAccount() {
		GooLinkAdd page = Robolectric.buildActivity(GooLinkAdd.class, new Intent().putExtra("comefrom", 3).putExtra("current", "door")
				.putExtra("isRuns", new String[] { "" }).putExtra("devicetype", 0)).setup().get();
		page.findViewById(R.id.share_button).performClick();
		((GridView) shadowOf(page.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_grid))
				.performItemClick(null, 0, 0);
		weChatAnswers();
		String extInfo = ((WXAppExtendObject) ((SendMessageToWX.Req) WXAPIFactory.lastReq).message.mediaObject).extInfo;
		TestSupport.waitFor("the share recorded", () -> cloud.shareIds.size() == 1);

		// On the friend's phone, WeChat shows the message and hands it to the app.
		EyeDeviceManager.getInstance().removeAll();
		Intent shown = new Intent().putExtra(WXAPIFactory.EXTRA_COMMAND, ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX)
				.putExtra(WXAPIFactory.EXTRA_EXTINFO, extInfo);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, shown).setup().get();
		// The entry activity passes the message on to LoadingActivity in the "shareinfo" extra.
		Intent toLoading = shadowOf(entry).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), toLoading.getComponent().getClassName());
		String shareInfo = toLoading.getStringExtra("shareinfo");
		// LoadingActivity, behind the expiry check, keeps what follows the first "|".
		GlobalUtil.SHAREINFO = shareInfo.substring(shareInfo.indexOf("|") + 1);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("from", "wechat")).setup().get();
		// Coming from WeChat, the login screen starts the play screen for a result rather than
		// asking for credentials first.
		org.robolectric.shadows.ShadowActivity.IntentForResult toPlay = shadowOf(login).getNextStartedActivityForResult();
		org.robolectric.android.controller.ActivityController<WechatPlayActivity> playing =
				Robolectric.buildActivity(WechatPlayActivity.class, toPlay.intent).setup();
		WechatPlayActivity play = playing.get();
		// The shared camera is stored under "<S1>door", with the UID and password that came in the
		// share.
		EyeDeviceInfo stored = EyeDeviceManager.getInstance().getDeviceInfo("<S1>door");
		assertEquals("CAMUID0000000001", stored.getUID());
		assertEquals("pw", stored.getPassword());
		EyeVideoView video = (EyeVideoView) play.findViewById(R.id.luxiangPlay);
		TestSupport.waitFor("the shared camera's picture", () -> video.getBitmap() != null);
		// the stream stops while the screen is away and starts again when it is back
		playing.pause();
		// Checked right after pause, so the stream must stop synchronously.
		assertFalse(video.isRunning());
		playing.resume();
		TestSupport.waitFor("the picture again", () -> video.getBitmap() != null);
		play.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		// The play screen's result is handed back to the login screen by hand, because Robolectric
		// doesn't route results between separately built activities.
		shadowOf(login).receiveResult(toPlay.intent, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
		// With no account yet, the login screen offers to register. Confirming it starts
		// RegisActivity.
		assertEquals(login.getString(R.string.tip_reg), TestSupport.alertMessage());
		TestSupport.confirm();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		RegisActivity reg = Robolectric.buildActivity(RegisActivity.class, toRegister).setup().get();
		((android.widget.EditText) reg.findViewById(R.id.editText2)).setText("secret9");
		((android.widget.EditText) reg.findViewById(R.id.editText3)).setText("secret9");
		((android.widget.EditText) reg.findViewById(R.id.editText4)).setText("cat@example.com");
		reg.findViewById(R.id.button1).performClick();
		// Loops until an account with the new email exists and its shared list holds the camera's
		// cloud id. Until the account appears, it returns false.
		TestSupport.waitFor("the new account with the shared camera", () -> {
			for (CloudServer.Account a : cloud.accounts.values()) {
				if (a.email.equals("cat@example.com")) {
					return a.shared.contains(door.id);
				}
			}
			return false;
		});

		// Cleared so the next sign-in is a plain one, not part of the share flow.
		GlobalUtil.SHAREINFO = null;
		LoginActivity back = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) back.findViewById(R.id.editText1)).setText("cat@example.com");
		((android.widget.EditText) back.findViewById(R.id.editText2)).setText("secret9");
		back.findViewById(R.id.button1).performClick();
		TestSupport.waitFor("the sign-in", back::isFinishing);
		assertEquals("CAMUID0000000001", EyeDeviceManager.getInstance().getDeviceInfo("<S1>door").getUID());
		// After sign-in, the shared camera is kept with the owner's device info "|id||".
		assertEquals("|" + door.id + "||", EyeDeviceManager.getInstance().getDeviceInfo("<S1>door").getDeviceInfo());

		// back from a shared camera, the account signs in with its stored password, not remembered on the screen
		LoginActivity fromWeChat = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("from", "wechat")).setup().get();
		assertEquals("", ((android.widget.EditText) fromWeChat.findViewById(R.id.editText2)).getText().toString());
		// Result code 1 with an empty intent stands for the play screen closing normally.
		shadowOf(fromWeChat).receiveResult(shadowOf(fromWeChat).getNextStartedActivityForResult().intent, 1, new Intent());
		TestSupport.waitFor("the sign-in", fromWeChat::isFinishing);
	}
}
