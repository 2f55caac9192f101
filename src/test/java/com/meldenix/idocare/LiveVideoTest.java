package com.meldenix.idocare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.AppConfig;
import com.meldenix.hdivs.R;
import com.video.h264.EyeVideoView;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.awt.image.BufferedImage;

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
	private MainActivity2 main;
	private EyeVideoView video;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppConfig.isTmpWatch = false;
		cameras = new CameraServer(1500);
		camera = cameras.addCamera("CAMUID0000000001", "admin", "pw", 2);
		EyeDeviceManager devices = EyeDeviceManager.getInstance();
		devices.loadStoreAll();
		EyeDeviceInfo door = devices.createDeviceInfo("door");
		door.setUID(camera.uid);
		door.setUser("admin");
		door.setPassword("pw");
		door.setChanTotal((byte) 2);
		devices.saveStore("door");
		main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		video = (EyeVideoView) main.findViewById(R.id.play_video);
	}

	@After
	public void tearDown() throws Exception {
		main.finish();
		video.stopSource(true);
		cameras.stop();
	}

	/** The mean difference, 0 to 255, between a decoded frame and what the camera drew. */
	static double difference(Bitmap frame, BufferedImage drawn) {
		long sum = 0;
		for (int y = 0; y < drawn.getHeight(); y += 2) {
			for (int x = 0; x < drawn.getWidth(); x += 2) {
				int a = frame.getPixel(x, y), b = drawn.getRGB(x, y);
				for (int shift = 0; shift < 24; shift += 8) {
					sum += Math.abs(((a >> shift) & 255) - ((b >> shift) & 255));
				}
			}
		}
		return sum / (3.0 * (drawn.getWidth() / 2) * (drawn.getHeight() / 2));
	}

	private void watch(int entry) {
		View bar = main.findViewById(R.id.cameralayout);
		java.util.ArrayList<View> cameraViews = new java.util.ArrayList<View>();
		bar.findViewsWithText(cameraViews, "door", View.FIND_VIEWS_WITH_TEXT);
		((View) cameraViews.get(entry).getParent()).performClick();
		TestSupport.waitFor("a frame", () -> video.getBitmap() != null);
	}

	private void waitForPicture(int channel) {
		TestSupport.waitFor("the camera's picture", () -> video.getBitmap() != null
				&& difference(video.getBitmap(), camera.draw(channel, 320, 240)) < 10);
	}

	@Test
	public void aTappedChannelPlaysThePictureOfThatChannel() {
		watch(1);
		assertEquals(1, video.getIndet().getChanIndex());
		waitForPicture(1);
		assertTrue(difference(video.getBitmap(), camera.draw(0, 320, 240)) > 20);
	}
}
