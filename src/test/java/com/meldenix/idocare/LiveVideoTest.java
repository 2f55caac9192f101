/*
 * Drives the app's live-video screens under Robolectric against a CameraServer that serves one
 * two-channel camera, stored in the app as "door". Each test uses the MainActivity2 built in
 * setUp, acts on it through clicks, keys, touch events or direct handler calls, and then polls
 * with TestSupport.waitFor. The effect is read from the played bitmap, the camera's recorded state
 * or the files under FileManager.getProjectPath(). Pictures are judged by difference against
 * camera.draw of the expected channel, and a mean under 10 counts as a match. tearDown finishes
 * the activity, stops the video source and then the server, so no playback outlives its test.
 */
package com.meldenix.idocare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.AppConfig;
import com.goolink.comm.GooLinkPack;
import com.meldenix.hdivs.R;
import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import standin.CameraServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveVideoTest {
	private CameraServer cameras;
	private CameraServer.Camera camera;
	private org.robolectric.android.controller.ActivityController<MainActivity2> controller;
	private MainActivity2 main;
	private EyeVideoView video;

	@Before
	public void setUp() throws Exception {
		// Mounted external storage is needed because snapshots, recordings and thumbnails are
		// written under the project path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppConfig.isTmpWatch = false;
		// The server listens on the port the app searches for cameras, so the app reaches this
		// camera by its UID alone.
		cameras = new CameraServer(GooLinkPack.SEARCH_PORT);
		// The camera has two channels, matching the two stored for "door" below, so the camera bar
		// offers one entry per channel.
		camera = cameras.addCamera("CAMUID0000000001", "admin", "pw", 2);
		TestSupport.storeCamera("door", camera.uid, "pw", 2);
		// setup() takes the activity through create, start and resume, so its view tree exists for
		// findViewById.
		controller = Robolectric.buildActivity(MainActivity2.class).setup();
		main = controller.get();
		video = (EyeVideoView) main.findViewById(R.id.play_video);
	}

	@After
	public void tearDown() throws Exception {
		main.finish();
		// Playback stops before the server does, so the view is not left reconnecting to a camera
		// that has gone, which aCameraThatGoesAwayIsTriedAgainThenStopped shows it would do.
		video.stopSource(true);
		cameras.stop();
	}

	/** The mean difference, 0 to 255, between a decoded frame and what the camera drew. */
	static double difference(Bitmap frame, BufferedImage drawn) {
		long sum = 0;
		// Only every second row and column is sampled, a quarter of the pixels. frame must be at
		// least as large as drawn, because getPixel is called at drawn's coordinates.
		for (int y = 0; y < drawn.getHeight(); y += 2) {
			for (int x = 0; x < drawn.getWidth(); x += 2) {
				int a = frame.getPixel(x, y), b = drawn.getRGB(x, y);
				// Shifts 0, 8 and 16 take the blue, green and red bytes of each ARGB pixel, and
				// alpha at 24 is left out.
				for (int shift = 0; shift < 24; shift += 8) {
					sum += Math.abs(((a >> shift) & 255) - ((b >> shift) & 255));
				}
			}
		}
		// The divisor is the number of byte values compared. For 320×240 that is 3 × 160 × 120 =
		// 57600, so a summed difference of 576000 gives a mean of 10, the threshold the tests use
		// for a match.
		return sum / (3.0 * (drawn.getWidth() / 2) * (drawn.getHeight() / 2));
	}

	/**
	 * Clicks the entry-th "door" entry of the camera bar and waits for the first decoded frame.
	 * With two channels, entry 0 plays the first channel and entry 1 the second.
	 */
	private void watch(int entry) {
		View bar = main.findViewById(R.id.cameralayout);
		java.util.ArrayList<View> cameraViews = new java.util.ArrayList<View>();
		// findViewsWithText collects every view whose text contains "door", one per channel here.
		// The click goes to each label's parent, not to the label itself.
		bar.findViewsWithText(cameraViews, "door", View.FIND_VIEWS_WITH_TEXT);
		((View) cameraViews.get(entry).getParent()).performClick();
		// A bitmap only shows that decoding began, so tests that check the content call
		// waitForPicture afterwards.
		TestSupport.waitFor("a frame", () -> video.getBitmap() != null);
	}

	private void waitForPicture(int channel) {
		// camera.draw is called again on every poll, and the wait ends only when the shown frame
		// is within 10 of that channel's 320×240 picture.
		TestSupport.waitFor("the camera's picture", () -> video.getBitmap() != null
				&& difference(video.getBitmap(), camera.draw(channel, 320, 240)) < 10);
	}

	@Test
	public void aTappedChannelPlaysThePictureOfThatChannel() {
		watch(1);
		// Entry 1 must select channel index 1, the second channel.
		assertEquals(1, video.getIndet().getChanIndex());
		waitForPicture(1);
		// A difference above 20 from channel 0 shows that the two channels draw distinct pictures,
		// so the match above cannot come from channel 0.
		assertTrue(difference(video.getBitmap(), camera.draw(0, 320, 240)) > 20);
	}

	private void landscape() {
		// The current configuration is copied so that only the orientation changes, and
		// configurationChange delivers it to the activity as a rotation would.
		android.content.res.Configuration land = new android.content.res.Configuration(main.getResources().getConfiguration());
		land.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
	}

	private void tap(int id) {
		// Calls the activity's click handler directly, bypassing layout and touch dispatch.
		// inLandscapeAFingerOnAControlReachesIt covers the real touch path.
		main.onButtonClick(main.findViewById(id));
	}

	private static File onlyFile(File dir, String extension) {
		// listFiles gives null for a missing folder, so a missing folder fails the test with an
		// exception rather than at the count check.
		File[] files = dir.listFiles((d, name) -> name.endsWith(extension));
		assertEquals(1, files.length);
		return files[0];
	}

	@Test
	public void aTappedChannelStopsWhenTappedAgain() {
		watch(0);
		assertTrue(video.isRunning());
		// The same first entry is clicked a second time, and that must stop the playback it
		// started.
		View bar = main.findViewById(R.id.cameralayout);
		java.util.ArrayList<View> cameraViews = new java.util.ArrayList<View>();
		bar.findViewsWithText(cameraViews, "door", View.FIND_VIEWS_WITH_TEXT);
		((View) cameraViews.get(0).getParent()).performClick();
		assertFalse(video.isRunning());
	}

	@Test
	public void snapshotsRecordingsAndTheThumbnailGoWhereTheFileManagerLooks() throws Exception {
		watch(0);
		// The thumbnail name carries the UID and CH1, the first channel counted from 1. The "1"
		// folders below belong to channel 0 for the same reason.
		landscape();
		File base = new File(FileManager.getProjectPath());
		// The thumbnail is polled for because it appears after playback has begun rather than at a
		// fixed moment.
		TestSupport.waitFor("the thumbnail", () -> new File(base, "Tumbanail/CAMUID0000000001(CH1).png").exists());

		tap(R.id.control_snapshot);
		// The snapshot lands in Image/door/1, and onlyFile also proves that one tap made exactly
		// one picture.
		File snapshot = onlyFile(new File(base, "Image/door/1"), ".png");
		assertTrue(difference(android.graphics.BitmapFactory.decodeFile(snapshot.getPath()), camera.draw(0, 320, 240)) < 10);

		tap(R.id.control_video);
		assertTrue(video.isSavingVideo());
		// The clip file exists as soon as recording begins, and GlobalUtil.luxiangFile[0] holds
		// its path while recording lasts.
		File clip = onlyFile(new File(base, "Video/door/1"), ".264");
		assertEquals(clip.getPath(), GlobalUtil.luxiangFile[0]);
		assertTrue(FileManager.getVideoThumbnail(clip).exists());
		// The clip is stopped only once it holds bytes, so the decode below has a frame to read.
		TestSupport.waitFor("a recorded key frame", () -> clip.length() > 0);
		tap(R.id.control_video);
		assertFalse(video.isSavingVideo());
		// Stopping the recording clears the slot to an empty string.
		assertEquals("", GlobalUtil.luxiangFile[0]);
		// the clip's first frame, whatever followed it before the stop
		ByteBuffer firstFrame = new org.jcodec.codecs.h264.BufferH264ES(ByteBuffer.wrap(Files.readAllBytes(clip.toPath()))).nextFrame()
				.getData();
		// The frame is decoded with jcodec into a 320×240 YUV420J buffer, and the width check
		// shows that the stored frame decodes to the camera's full picture size.
		org.jcodec.common.model.Picture first = new org.jcodec.codecs.h264.H264Decoder().decodeFrame(firstFrame,
				org.jcodec.common.model.Picture.create(320, 240, org.jcodec.common.model.ColorSpace.YUV420J).getData());
		assertEquals(320, first.getWidth());
	}

	@Test
	public void inLandscapeAFingerOnAControlReachesIt() {
		watch(0);
		landscape();
		// Idling the main looper lets the rotated layout settle before the button's position is
		// read.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		View snapshot = main.findViewById(R.id.control_snapshot);
		int[] at = new int[2];
		snapshot.getLocationInWindow(at);
		// The touch aims at the button's centre in window coordinates, the frame of reference the
		// decor view's dispatchTouchEvent uses.
		float x = at[0] + snapshot.getWidth() / 2f, y = at[1] + snapshot.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		View window = main.getWindow().getDecorView();
		// A down and an up at the same point, 50 ms apart, make one click.
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		// A View posts the click from ACTION_UP to the main queue, so the looper is idled again
		// before the checks.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		// An unchanged channel plus exactly one new snapshot show that the touch reached the
		// snapshot button and nothing else.
		assertEquals(0, video.getIndet().getChanIndex());
		onlyFile(new File(FileManager.getProjectPath(), "Image/door/1"), ".png");
	}

	@Test
	public void listeningAndTalkingReachTheCamera() {
		watch(0);
		tap(R.id.control_monitor);
		// camera.audioBytes counts the audio the camera has sent, so a nonzero count shows a real
		// stream.
		assertTrue(video.getAudio());
		TestSupport.waitFor("the camera's audio", () -> camera.audioBytes > 0);
		tap(R.id.control_monitor);
		assertFalse(video.getAudio());

		tap(R.id.control_voice);
		assertTrue(video.getTalk());
		TestSupport.waitFor("the phone's voice at the camera", () -> camera.talkBytes > 0);
		// Talking turns listening on as well, and this is polled because it follows the talk
		// request. Ending the talk turns both off.
		TestSupport.waitFor("listening while talking", video::getAudio);
		tap(R.id.control_voice);
		assertFalse(video.getTalk());
		assertFalse(video.getAudio());
	}

	@Test
	public void heldButtonsMoveTheCameraUntilReleased() throws Exception {
		watch(0);
		// Each array's first element is the camera's live zoom, iris or focus position, read
		// through the array by the lambdas. The arrays pair index by index with the buttons.
		int[][] states = { camera.zoom, camera.iris, camera.focus };
		int[] buttons = { R.id.control_zoomin, R.id.control_aperture2, R.id.control_focal2 };
		for (int i = 0; i < buttons.length; i++) {
			int[] state = states[i];
			int before = state[0];
			main.onButtonTouch(buttons[i]);
			// Waiting for more than one step past the start shows that a held button keeps sending
			// moves, not just a single one.
			TestSupport.waitFor("the camera to move", () -> state[0] > before + 1);
			// Passing 0 to onButtonTouch is the release.
			main.onButtonTouch(0);
			// The first half second lets moves already sent arrive. A value unchanged over the
			// second half second shows that the moves stopped.
			Thread.sleep(500);
			int held = state[0];
			Thread.sleep(500);
			assertEquals(held, state[0]);
		}
		// The channel must still play its own picture after all the moves.
		waitForPicture(0);
	}

	private void swipe(float fromX, float fromY, float toX, float toY) {
		long t = android.os.SystemClock.uptimeMillis();
		// Events at t, t+50 and t+100 ms form a single drag from the first point to the second.
		video.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		video.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, toX, toY, 0));
		video.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void aSwipeTurnsTheCameraTheOtherWayByItsShareOfTheRange() {
		watch(0);
		// The drag sizes are taken as shares of the video as shown on screen.
		float width = video.getVideoWidthAtScreen(), height = video.getVideoHeightAtScreen();
		swipe(10, 10, 10 + width / 2, 10);
		// A drag of half the width asks for half the horizontal range: width/2/width ×
		// PTZHorizonalDegree, truncated to int. A rightward drag pans by the negative of that
		// amount.
		int degrees = (int) (width / 2 / width * GlobalUtil.PTZHorizonalDegree);
		TestSupport.waitFor("a turn to the left", () -> camera.pan[0] == -degrees);
		swipe(10, 10, 10, 10 + height / 3);
		// A downward drag of a third of the height tilts by a third of PTZVerticalDegree, with a
		// positive sign.
		int up = (int) (height / 3 / height * GlobalUtil.PTZVerticalDegree);
		TestSupport.waitFor("a turn upwards", () -> camera.tilt[0] == up);
		waitForPicture(0);
	}

	@Test
	public void theVideoModeMenuSetsTheCamerasMode() {
		watch(0);
		landscape();
		tap(R.id.control_videomode);
		// The menu is a PopupWindow, found through the application's shadow as the latest one
		// shown.
		android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
		android.widget.ListView modes = (android.widget.ListView) menu.getContentView().findViewById(R.id.videomodelist);
		// Item 0 starts checked, as the current mode.
		assertTrue(modes.isItemChecked(0));
		// Clicking the third item must set mode 5 in both the view and the camera, and must close
		// the menu.
		modes.performItemClick(modes.getChildAt(2), 2, 2);
		TestSupport.waitFor("the camera's new mode", () -> video.getVideoMode() == 5 && camera.videoMode == 5);
		assertFalse(menu.isShowing());
	}

	@Test
	public void aTapOnTheVideoHidesAndShowsTheLandscapeBars() {
		watch(0);
		landscape();
		View bar = main.findViewById(R.id.top_ptz_layout);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// A swipe with no movement is a tap. It hides the top PTZ bar and the camera bar, and a
		// second tap shows the bar again.
		swipe(50, 50, 50, 50);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.cameralayout).getVisibility());
		swipe(50, 50, 50, 50);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void theSideMenuOpensAndBackClosesItThenAsksToQuit() {
		View shadow = main.findViewById(R.id.shadow_layout);
		// Clicking the details layout opens the side menu, which shows the shade layout.
		main.findViewById(R.id.details_Layout).performClick();
		assertEquals(View.VISIBLE, shadow.getVisibility());
		assertTrue(TestSupport.texts(main.findViewById(R.id.right_menu)).contains(main.getString(R.string.logout)));
		// BACK with the menu open only closes the menu.
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, shadow.getVisibility());
		// The MENU key opens the menu as well.
		main.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, shadow.getVisibility());
		// A second MENU and then BACK lead to the quit question, which is polled for as an alert.
		main.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_MENU));
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		TestSupport.waitFor("the question", () -> TestSupport.latestAlert() != null);
	}

	@Test
	public void anAlarmOpensItsCamerasChannel() {
		// An alarm start names the camera by recordName and the channel as the string "1", the
		// channel that camera.draw(1, …) paints.
		MainActivity2 alarm = Robolectric.buildActivity(MainActivity2.class, new android.content.Intent()
				.putExtra("comefrom", "alarm").putExtra("recordName", "door").putExtra("channel", "1")).setup().get();
		EyeVideoView alarmVideo = (EyeVideoView) alarm.findViewById(R.id.play_video);
		TestSupport.waitFor("a frame", () -> alarmVideo.getBitmap() != null
				&& difference(alarmVideo.getBitmap(), camera.draw(1, 320, 240)) < 10);
		// tearDown does not stop this activity's view, so the playback is stopped here.
		alarmVideo.stopSource(true);
	}

	@Test
	public void theOlderMainScreenPlaysToo() {
		// MainActivity is built the same way, and its playback is stopped at the end of the test.
		MainActivity older = Robolectric.buildActivity(MainActivity.class).setup().get();
		View bar = older.findViewById(R.id.cameralayout);
		java.util.ArrayList<View> cameraViews = new java.util.ArrayList<View>();
		bar.findViewsWithText(cameraViews, "door", View.FIND_VIEWS_WITH_TEXT);
		((View) cameraViews.get(0).getParent()).performClick();
		EyeVideoView olderVideo = (EyeVideoView) older.findViewById(R.id.play_video);
		TestSupport.waitFor("a frame", () -> olderVideo.getBitmap() != null
				&& difference(olderVideo.getBitmap(), camera.draw(0, 320, 240)) < 10);
		olderVideo.stopSource(true);
	}

	private static String nameOf(View cameraView) {
		return ((android.widget.TextView) cameraView.findViewById(R.id.camera_name_text)).getText().toString();
	}

	@Test
	public void onlineCamerasMoveToTheFrontOfTheBar() {
		EyeDeviceManager devices = EyeDeviceManager.getInstance();
		// "door" is removed and created again after "attic", so the device list starts with attic,
		// a UID that no server answers.
		devices.removeDeviceInfo("door");
		devices.createDeviceInfo("attic").setUID("CAMUID0000000099");
		EyeDeviceInfo door = devices.createDeviceInfo("door");
		door.setUID(camera.uid);
		// One channel per device gives each camera one bar entry, so children 0 and 1 are the two
		// cameras.
		door.setChanTotal((byte) 1);
		assertEquals("attic", devices.findAllAtList().getFirst().getDeviceName());
		MainActivity2 sorted = Robolectric.buildActivity(MainActivity2.class).setup().get();
		android.widget.LinearLayout row = (android.widget.LinearLayout) sorted.findViewById(R.id.camera_layout);
		// Once statuses are known, the answering camera moves ahead. Status 1 marks door as online
		// and 0 marks attic.
		TestSupport.waitFor("the statuses", () -> nameOf(row.getChildAt(0)).equals("door") && nameOf(row.getChildAt(1)).equals("attic"));
		assertEquals(1, door.getStatus());
		assertEquals(0, devices.getDeviceInfo("attic").getStatus());
		sorted.finish();
	}

	@Test
	public void theBarsTabsShowOwnAndSharedCameras() {
		// A camera stored as "<S1>yard" must show only after tab_layout3 is clicked, while "door"
		// shows only on the first tab.
		TestSupport.storeCamera("<S1>yard", "CAMUID0000000002", "pw", 1);
		MainActivity2 tabs = Robolectric.buildActivity(MainActivity2.class).setup().get();
		View bar = tabs.findViewById(R.id.cameralayout);
		assertTrue(TestSupport.texts(bar).contains("door"));
		assertFalse(TestSupport.texts(bar).contains("yard"));
		tabs.findViewById(R.id.tab_layout3).performClick();
		assertTrue(TestSupport.texts(bar).contains("yard"));
		assertFalse(TestSupport.texts(bar).contains("door"));
		tabs.finish();
	}

	/** Counts what a video view tells. */
	static class Told implements EyeVideoView.EyeVideoCallBack {
		/**
		 * The counters are read by waitFor polls while the view calls back, and volatile makes
		 * each write visible to those reads.
		 */
		volatile int stopped, reconnects, firstFrames;

		public void onStopSource(com.goolink.comm.SourceIdent ident) { stopped++; }
		public void reAllPlay() { }
		public void onReConnect(com.goolink.comm.SourceIdent ident) { reconnects++; }
		public void notifyUpChannelNum(com.goolink.comm.SourceIdent ident) { }
		public void onTalkRespone(com.goolink.comm.SourceIdent ident, boolean hasRight) { }
		public void onSaveTumbanail(com.goolink.comm.SourceIdent ident) { }
		public void getFirstIFrame(com.goolink.comm.SourceIdent ident) { firstFrames++; }
	}

	private Told play(int channel) {
		Told told = new Told();
		// Two connection attempts are allowed, so aCameraThatGoesAwayIsTriedAgainThenStopped
		// expects exactly two reconnects.
		video.setMaxConnectNum(2);
		TestSupport.play(video, "door", channel, told);
		return told;
	}

	@Test
	public void aWrongCameraPasswordShowsNothingAndStops() {
		// Only the app's stored password changes, so the camera refuses the login.
		EyeDeviceManager.getInstance().getDeviceInfo("door").setPassword("wrong");
		Told told = play(0);
		TestSupport.waitFor("the stop", () -> told.stopped == 1);
		assertFalse(video.isRunning());
		// A refused login stops playback without any reconnect and without showing a frame.
		assertEquals(0, told.reconnects);
		assertEquals(null, video.getBitmap());
	}

	@Test
	public void aCameraThatGoesAwayIsTriedAgainThenStopped() throws Exception {
		Told told = play(0);
		TestSupport.waitFor("a frame", () -> told.firstFrames == 1);
		// removeCamera drops the camera from the server in the middle of the stream.
		cameras.removeCamera(camera.uid);
		TestSupport.waitFor("the stop", () -> told.stopped == 1);
		// Exactly two reconnects happen, matching setMaxConnectNum(2), followed by a single stop.
		assertEquals(2, told.reconnects);
		assertFalse(video.isRunning());
	}

	@Test
	public void theCameraTellsItsChannelCount() {
		EyeDeviceInfo door = EyeDeviceManager.getInstance().getDeviceInfo("door");
		// The channel count is zeroed so that the value 2 can only come from the camera, after
		// which the bar is rebuilt with two entries.
		door.setChanTotal((byte) 0);
		play(0);
		TestSupport.waitFor("the count", () -> door.getChanTotal() == 2);
		TestSupport.waitFor("the bar to show both channels",
				() -> ((android.widget.LinearLayout) main.findViewById(R.id.camera_layout)).getChildCount() == 2);
	}
}
