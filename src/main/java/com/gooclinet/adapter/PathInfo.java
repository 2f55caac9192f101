/*
 * Tracks where the user is in the folder tree of snapshots or recordings. clickInto and clickOuto
 * move one level down or up. getFiles lists the current folder under the root of the chosen style,
 * keeping folders and the files of that style and sorting them.
 */
package com.gooclinet.adapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import common.file.FileManager;

/**
 * A place in the tree of snapshots or recordings: Image|Video/<device>/<channel>/files under
 * FileManager.getProjectPath(). Level -1 is the root, 0 a device folder, 1 a channel folder.
 */
public class PathInfo {
	public enum PathInfoStyle {
		image, video
	}

	private String path;
	private int level;

	/** path is relative to the root of the style; null with level -1 is the root. */
	public PathInfo(String path, int level) {
		this.path = path;
		this.level = level;
	}

	public boolean isRootPath() {
		return level < 0;
	}

	public void clickInto(String childName) {
		// At the root the path is null, so the first child becomes the whole path. For example,
		// the root (level -1) goes to "cam1" (level 0), then to "cam1/ch0" (level 1).
		path = path == null ? childName : path + File.separator + childName;
		level++;
	}

	public void clickOuto() {
		if (isRootPath()) {
			return;
		}
		// From "cam1" at level 0 there is no separator, so the path becomes null again and the
		// level drops to -1, the root.
		int pos = path.lastIndexOf(File.separator);
		path = pos < 0 ? null : path.substring(0, pos);
		level--;
	}

	/** True in a channel folder, which holds the files themselves. */
	public boolean isSubfileNotDirector() {
		return level >= 1;
	}

	/**
	 * The folders and the pictures or videos here, without video thumbnails; newest first when
	 * sortByTime is set, else by name.
	 */
	public File[] getFiles(PathInfoStyle style, boolean sortByTime) {
		// Entry 0 of FileManager.createFileUseFor names the image folder and entry 1 the video
		// folder.
		String root = FileManager.getProjectPath() + File.separator
				+ FileManager.createFileUseFor[style == PathInfoStyle.image ? 0 : 1];
		File dir = path == null ? new File(root) : new File(root, path);
		// listFiles gives null when the folder is missing or isn't a directory. The list is then
		// empty.
		File[] all = dir.listFiles();
		ArrayList<File> files = new ArrayList<File>();
		if (all != null) {
			for (File file : all) {
				// Folders are always kept. Other files stay only when FileManager judges them a
				// picture for image, or a video for video.
				if (file.isDirectory() || (style == PathInfoStyle.image ? FileManager.isPicture(file) : FileManager.isVideo(file))) {
					files.add(file);
				}
			}
		}
		File[] result = files.toArray(new File[files.size()]);
		// Comparing b before a sorts the newest modification time first. The name order is plain
		// String order, so "B" sorts before "a".
		Arrays.sort(result, sortByTime ? new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		} : new Comparator<File>() {
			public int compare(File a, File b) {
				return a.getName().compareTo(b.getName());
			}
		});
		return result;
	}
}
