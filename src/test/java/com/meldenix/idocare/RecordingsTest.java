/*
 * Tests searching, playing and managing a camera's recordings. setUp gives the served camera four
 * recordings on its two channels and stores it as "door". Searches start from the device list, are
 * set through SearchPage's spinners and fields, and their results are read from its list. Playback
 * runs in RecordPlay from the intent the search starts. The file tests first record from the live
 * video, so that FileManagerActivity has a snapshot and a clip to list, open and delete.
 */
package com.meldenix.idocare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.AppConfig;
import com.gooclinet.adapter.RecordFile;
import com.goolink.comm.GooLinkPack;
import com.meldenix.hdivs.R;
import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;

import common.file.FileManager;

import java.io.File;
import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CameraServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingsTest {
	/**
	 * This is the same pattern the search fields are typed in, so the recording times line up with
	 * the searched ones.
	 */
	private static final SimpleDateFormat INPUT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private CameraServer cameras;
	private CameraServer.Camera camera;
	private int t0;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppConfig.isTmpWatch = false;
		cameras = new CameraServer(GooLinkPack.SEARCH_PORT);
		camera = cameras.addCamera("CAMUID0000000001", "admin", "pw", 2);
		// t0 is parsed in the default time zone, as the searched times are, and kept as whole
		// seconds.
		t0 = (int) (INPUT.parse("2026-12-01 10:00").getTime() / 1000);
		// Channel index 1, shown as CH2, gets three recordings: type 2 at ten minutes past t0,
		// type 1 at t0, and type 1 two hours later. They are added out of time order, yet listed
		// by start time. Channel 0 gets one recording at t0+60.
		camera.addRecording(1, t0 + 600, t0 + 900, 2);
		camera.addRecording(1, t0, t0 + 300, 1);
		camera.addRecording(1, t0 + 7200, t0 + 7500, 1);
		camera.addRecording(0, t0 + 60, t0 + 120, 1);
		TestSupport.storeCamera("door", camera.uid, "pw", 2);
	}

	@After
	public void tearDown() throws Exception {
		cameras.stop();
	}

	private SearchPage searchFromTheMenu() {
		// With comefrom 5, clicking a device in ListActivity starts SearchPage with the device's
		// name in "current".
		ListActivity list = Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("comefrom", 5)).setup().get();
		ExpandableListView devices = (ExpandableListView) list.findViewById(R.id.dlist);
		// The adapter builds the first row's view for the click, and that row is door.
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		Intent toSearch = shadowOf(list).getNextStartedActivity();
		assertEquals("door", toSearch.getStringExtra("current"));
		return Robolectric.buildActivity(SearchPage.class, toSearch).setup().get();
	}

	private static ListView clips(SearchPage search) {
		return (ListView) search.findViewById(R.id.index);
	}

	private void search(SearchPage search, String from, String to, int channel, int type, int count) {
		((Spinner) search.findViewById(R.id.channelMask2)).setSelection(channel);
		((Spinner) search.findViewById(R.id.recordTypeMask2)).setSelection(type);
		((EditText) search.findViewById(R.id.startTime2)).setText(from);
		((EditText) search.findViewById(R.id.endTime2)).setText(to);
		((EditText) search.findViewById(R.id.set_videoCount)).setText(String.valueOf(count));
		// The fields must be set before this click, which reads them.
		search.findViewById(R.id.searchFlies2).performClick();
	}

	@Test
	public void theSearchListsTheChannelsRecordingsOfTheTimesAskedAPageAtATime() {
		SearchPage search = searchFromTheMenu();
		// Channel 1, type 0, pages of 2: three CH2 recordings fall in the window, so the first
		// page holds the two earliest.
		search(search, "2026-12-01 09:00", "2026-12-01 13:00", 1, 0, 2);
		TestSupport.waitFor("the recordings", () -> clips(search).getCount() == 2);
		assertTrue(clips(search).getAdapter().getItem(0).toString().startsWith("CH2  2026-12-01 10:00:00 - 10:05:00"));
		assertTrue(clips(search).getAdapter().getItem(1).toString().startsWith("CH2  2026-12-01 10:10:00 - 10:15:00"));
		View more = search.findViewById(R.id.searchFliesagain);
		assertEquals(View.VISIBLE, more.getVisibility());
		// "More" fetches the next page, the recording two hours later, and hides itself once
		// nothing remains.
		more.performClick();
		TestSupport.waitFor("the next page", () -> clips(search).getCount() == 1
				&& clips(search).getAdapter().getItem(0).toString().startsWith("CH2  2026-12-01 12:00:00"));
		assertEquals(View.GONE, more.getVisibility());

		// Type selection 2 keeps only the recording added with type 2.
		search(search, "2026-12-01 09:00", "2026-12-01 13:00", 1, 2, 10);
		TestSupport.waitFor("the alarm recordings", () -> clips(search).getCount() == 1
				&& clips(search).getAdapter().getItem(0).toString().startsWith("CH2  2026-12-01 10:10:00"));
	}

	@Test
	public void aBadTimeRangeOrNothingFoundIsSaid() {
		SearchPage search = searchFromTheMenu();
		search(search, "2026-12-01 13:00", "2026-12-01 09:00", 1, 0, 10);
		// A reversed range is refused at once with daterror. It is checked without waiting, before
		// any reply could arrive.
		assertEquals(search.getString(R.string.daterror), ShadowToast.getTextOfLatestToast());
		search(search, "2026-12-02 09:00", "2026-12-02 13:00", 1, 0, 10);
		// A day without recordings gets searchnul once the camera answers, and the list stays
		// empty.
		TestSupport.waitFor("the answer", () -> search.getString(R.string.searchnul).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, clips(search).getCount());
	}

	@Test
	public void aPickedRecordingPlaysUntilItsEndAndBackStopsIt() throws Exception {
		SearchPage search = searchFromTheMenu();
		// A window ending at five past the hour holds channel 0's only recording.
		search(search, "2026-12-01 09:00", "2026-12-01 10:05", 0, 0, 10);
		TestSupport.waitFor("the recording", () -> clips(search).getCount() == 1);
		clips(search).performItemClick(null, 0, 0);
		Intent toPlay = shadowOf(search).getNextStartedActivity();
		RecordFile clip = (RecordFile) toPlay.getSerializableExtra("recordFile");
		assertEquals(0, clip.channel);
		// The RecordFile handed to RecordPlay carries the channel and the start time in seconds.
		assertEquals(t0 + 60, clip.startTime);

		RecordPlay play = Robolectric.buildActivity(RecordPlay.class, toPlay).setup().get();
		EyeVideoView video = (EyeVideoView) play.findViewById(R.id.luxiangPlay);
		// Frames are compared with camera.draw labelled "REC " plus the clip's start time, so a
		// match shows that playback begins at the clip's start.
		String first = "REC " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date((t0 + 60) * 1000L));
		TestSupport.waitFor("the recording's first frame", () -> video.getBitmap() != null
				&& LiveVideoTest.difference(video.getBitmap(), camera.draw(0, 320, 240, first)) < 10);
		// Playback ends by itself when the recording runs out.
		TestSupport.waitFor("the end", () -> !video.isRunning());

		RecordPlay again = Robolectric.buildActivity(RecordPlay.class, toPlay).setup().get();
		EyeVideoView againVideo = (EyeVideoView) again.findViewById(R.id.luxiangPlay);
		TestSupport.waitFor("a frame", () -> againVideo.getBitmap() != null);
		// BACK both stops the video and finishes the screen.
		again.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertFalse(againVideo.isRunning());
		assertTrue(again.isFinishing());

		// a screen ended another way, as by the system, stops it too
		org.robolectric.android.controller.ActivityController<RecordPlay> ended = Robolectric.buildActivity(RecordPlay.class, toPlay).setup();
		EyeVideoView endedVideo = (EyeVideoView) ended.get().findViewById(R.id.luxiangPlay);
		TestSupport.waitFor("a frame", () -> endedVideo.getBitmap() != null);
		// The controller drives the activity through pause, stop and destroy with no key at all.
		ended.pause().stop().destroy();
		assertFalse(endedVideo.isRunning());
	}

	private static File recordingInProgress() {
		// Returns the first slot holding a door recording, or null while none is in progress.
		for (String path : GlobalUtil.luxiangFile) {
			if (path.contains("Video/door/")) {
				return new File(path);
			}
		}
		return null;
	}

	/** A snapshot and a recording made by the live video, the recording still going when keepRecording. */
	private EyeVideoView makeFiles(boolean keepRecording) {
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		EyeVideoView video = (EyeVideoView) main.findViewById(R.id.play_video);
		// No callback is needed here; only the files matter.
		TestSupport.play(video, "door", 0, null);
		TestSupport.waitFor("a frame", () -> video.getBitmap() != null);
		video.saveImage();
		video.saveVideoBegin();
		File clip = recordingInProgress();
		// Waiting until bytes are written keeps the finished clip from being empty.
		TestSupport.waitFor("a recorded frame", () -> clip.length() > 0);
		if (!keepRecording) {
			video.saveVideoEnd();
			video.stopSource(true);
		}
		return video;
	}

	/** The file list of the page showing; the pager's first child is its title strip. */
	private static ListView shownList(FileManagerActivity files) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) files.findViewById(R.id.viewpager);
		return (ListView) pager.getChildAt(pager.getCurrentItem() + 1).findViewById(R.id.lv_file);
	}

	private static void open(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void theLiveVideosFilesShowInTheirPagesAndOpen() {
		makeFiles(false);
		FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		ListView list = shownList(files);
		// The image page shows a single entry at each folder level.
		assertEquals(1, list.getCount());
		open(list, 0);
		// Two opens go down through the door and 1 folders, where the one snapshot lies.
		open(list, 0);
		assertEquals(1, list.getCount());
		open(list, 0);
		// Opening the picture starts CaptureGalleryActivity, which must show it.
		Intent gallery = shadowOf(files).getNextStartedActivity();
		assertEquals(CaptureGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		CaptureGalleryActivity shown = Robolectric.buildActivity(CaptureGalleryActivity.class, gallery).setup().get();
		assertTrue(((android.widget.ImageView) shown.findViewById(R.id.pictureList)).getDrawable() != null);

		// Key code 4 is BACK, and two presses climb back up the two levels.
		files.onKeyDown(4, null);
		files.onKeyDown(4, null);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) files.findViewById(R.id.viewpager);
		// Page 1 of the pager holds the recordings.
		pager.setCurrentItem(1);
		ListView videos = shownList(files);
		open(videos, 0);
		open(videos, 0);
		assertEquals(1, videos.getCount());
		open(videos, 0);
		Intent player = shadowOf(files).getNextStartedActivity();
		// A recording opens in another app through ACTION_VIEW on the .264 file.
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertTrue(player.getData().getPath().endsWith(".264"));
	}

	@Test
	public void filesAreDeletedOneOrAllButNotARecordingInProgress() {
		EyeVideoView recording = makeFiles(true);
		FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) files.findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		ListView videos = shownList(files);
		open(videos, 0);
		open(videos, 0);
		// Edit mode makes a tap on a row ask to delete it, and TestSupport.confirm answers yes.
		files.findViewById(R.id.btn_edite).performClick();
		open(videos, 0);
		TestSupport.confirm();
		// A file still being recorded is refused with file_notdelete and stays on disk.
		assertEquals(files.getString(R.string.file_notdelete), ShadowToast.getTextOfLatestToast());
		assertTrue(recordingInProgress().exists());
		recording.saveVideoEnd();
		recording.stopSource(true);
		// Once the recording has ended, the same delete empties the folder.
		open(videos, 0);
		TestSupport.confirm();
		assertEquals(0, new File(FileManager.getProjectPath(), "Video/door/1").listFiles().length);

		pager.setCurrentItem(0);
		// btn_clean on the image page removes everything under Image, folders included.
		files.findViewById(R.id.btn_clean).performClick();
		TestSupport.confirm();
		assertEquals(0, new File(FileManager.getProjectPath(), "Image").listFiles().length);
	}
}
