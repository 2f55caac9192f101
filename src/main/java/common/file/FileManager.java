/*
 * Finds and manages the saved snapshots and recordings under the project path. getProjectPath
 * picks the root, and hasExtension sorts files by the extension lists in FileValues.
 * getVideoThumbnail derives each recording's companion file, so that deleteFile removes a
 * recording and its thumbnail together.
 */
package common.file;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * The phone's snapshots and recordings: Image|Video/<device>/<channel>/files under the project
 * path, each recording with its ".nail" thumbnail beside it.
 */
public class FileManager extends FileValues {

	/** The app's folder on the SD card when one is mounted, else its data folder; no trailing separator. */
	public static String getProjectPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath() + File.separator + PROJECT_NAME;
		}
		return PROJECT_PATH;
	}

	public static boolean isPicture(File file) {
		return hasExtension(file, imgeArray);
	}

	public static boolean isVideo(File file) {
		return hasExtension(file, videoArray);
	}

	private static boolean hasExtension(File file, String[] extensions) {
		if (!file.isFile()) {
			return false;
		}
		String name = file.getName();
		// Takes what follows the last dot, or the whole name when there is no dot; the match is
		// case-sensitive.
		String ext = name.substring(name.lastIndexOf('.') + 1);
		for (String e : extensions) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	public static String getFileSize(File file) {
		double size = file.length();
		String[] units = { "B", "KB", "MB", "GB" };
		int unit = 0;
		// Divides by 1024 until the value is under 1024 or the unit is GB: 1536 bytes gives
		// "1.5KB" and 500 gives "500B". Locale.US keeps a dot as the decimal mark.
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return unit == 0 ? (long) size + units[0] : String.format(Locale.US, "%.1f%s", size, units[unit]);
	}

	/** The thumbnail of a recording: its name with the extension ".nail". */
	public static File getVideoThumbnail(File video) {
		String name = video.getName();
		int pos = name.lastIndexOf('.');
		// "clip.264" becomes "clip.nail", and a name without a dot, such as "clip", gets the
		// extension appended.
		return new File(video.getParentFile(), (pos < 0 ? name : name.substring(0, pos)) + saveVideoThumbnailType);
	}

	/** Deletes a file, a recording with its thumbnail, or a folder with all in it. */
	public static void deleteFile(File file) {
		// Deletes the children first, because File.delete removes only an empty folder; listFiles
		// gives null for a plain file.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		if (isVideo(file)) {
			getVideoThumbnail(file).delete();
		}
		file.delete();
	}

	/** A copy of arr without the entry at index. */
	public static File[] deleteFiles(File[] arr, int index) {
		// index must lie in 0 to arr.length-1; for {a,b,c} and index 1 the result is {a,c}.
		File[] result = new File[arr.length - 1];
		System.arraycopy(arr, 0, result, 0, index);
		System.arraycopy(arr, index + 1, result, index, arr.length - index - 1);
		return result;
	}

	/** Renames a device's folders of snapshots and recordings. */
	public static void changeDeviceFileName(String oldName, String newName) {
		// The first two createFileUseFor entries are the kind folders; a kind with no folder for
		// this device is skipped.
		for (int i = 0; i < 2; i++) {
			File root = new File(getProjectPath(), createFileUseFor[i]);
			File oldDir = new File(root, oldName);
			if (oldDir.exists()) {
				oldDir.renameTo(new File(root, newName));
			}
		}
	}
}
