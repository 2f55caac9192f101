/*
 * Checks browsing and managing saved media on disk. It makes empty files under the project path,
 * walks them with PathInfo from the root to a channel folder and back, then renames and deletes
 * through FileManager.
 */
package com.gooclinet.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import common.file.FileManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PathInfoTest {

	/**
	 * getProjectPath is read here, so the storage state must be set before the first call.
	 */
	private static File file(String path) throws Exception {
		File f = new File(FileManager.getProjectPath(), path);
		f.getParentFile().mkdirs();
		new FileOutputStream(f).close();
		return f;
	}

	@Test
	public void walksDeviceAndChannelFoldersOfOneKind() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = file("Image/door/0/2026_12_01_10_00_00.png");
		file("Image/door/0/notes.txt");
		file("Image/yard/1/a.jpg");
		File video = file("Video/door/0/clip.264");
		File nail = file("Video/door/0/clip.nail");

		PathInfo images = new PathInfo(null, -1);
		assertTrue(images.isRootPath());
		// The image root holds two device folders, door and yard.
		assertEquals(2, images.getFiles(PathInfo.PathInfoStyle.image, false).length);
		images.clickInto("door");
		assertFalse(images.isSubfileNotDirector());
		images.clickInto("0");
		assertTrue(images.isSubfileNotDirector());
		// At channel level only the picture is listed, not the text file.
		assertArrayEquals(new File[] { picture }, images.getFiles(PathInfo.PathInfoStyle.image, true));
		images.clickOuto();
		images.clickOuto();
		assertTrue(images.isRootPath());

		PathInfo videos = new PathInfo(null, -1);
		videos.clickInto("door");
		videos.clickInto("0");
		// The thumbnail beside the recording is left out of the video list.
		assertArrayEquals(new File[] { video }, videos.getFiles(PathInfo.PathInfoStyle.video, true));
		assertEquals(nail, FileManager.getVideoThumbnail(video));
		assertFalse(FileManager.isVideo(picture));
		assertFalse(FileManager.isPicture(nail));

		FileManager.changeDeviceFileName("door", "gate");
		videos.clickOuto();
		videos.clickOuto();
		videos.clickInto("gate");
		// After the rename, the recording is found under the new device name.
		assertEquals(1, videos.getFiles(PathInfo.PathInfoStyle.video, true).length);

		File moved = new File(FileManager.getProjectPath(), "Video/gate/0/clip.264");
		// Deleting the channel folder also removes the recording's thumbnail.
		FileManager.deleteFile(moved.getParentFile());
		assertFalse(moved.exists());
		assertFalse(new File(moved.getParentFile(), "clip.nail").exists());
	}
}
