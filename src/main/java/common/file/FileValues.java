/*
 * Holds shared static settings and per-connection state for saving camera images and video: the
 * app's package-based paths, file-type tables, and arrays of four slots each, indexed by
 * connection handle, for stream buffers, sizes and save paths. The path fields start as fixed
 * defaults, and initFileValues overwrites them from the running app's package info, so code that
 * reads them before that call sees the defaults.
 */
package common.file;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import common.util.Log;

import java.io.FileOutputStream;
import java.util.LinkedList;

public class FileValues {
	public static final boolean isTest = false;
	protected static final String TAG = "FileUtil";
	public static final int MAX_TRY_TIME = 150;
	
	// 创建的文件的类型
	protected static final int CREATE_FILE_USE_FOR_IMAGE = 0;// 图片
	protected static final int CREATE_FILE_USE_FOR_VIDEO = 1;// 视频
	/**
	 * The CREATE_FILE_USE_FOR values index createFileUseFor, so type 2 selects the directory name
	 * "Tumbanail".
	 */
	public static final int CREATE_FILE_USE_FOR_TUMBANAIL = 2;// 图片缩略图
	
	// 根路径
	public static final String BASE_PATH = "";
	
	// 创建的文件的分类目录名称
	public static final String[] createFileUseFor = { "Image", "Video", "Tumbanail" };

	// 程序名称（包名）
	public static String PROJECT_NAME = "camviewer";
	// 数据包路径
	public static String PROJECT_PATH = "/data/data/com.example.camviewer";
	public static String PROJECT_PATH_PACKAGE = "com/example/camviewer";

	// 视频帧数缓存大小的最大值
	public static final int MAX_FRAME_COUNT = 30;
	// 缓存断流时间设定值
	public static long MAX_RECONN_TIME = 10000;

	protected static String[] videoArray = { "mp4", "Mp4", "MP4", "Mpg", "264" };
	protected static String[] imgeArray = { "jpg", "JPG", "png", "PNG", "ico", "ICO", "gif", "GIF", "bmp", "BMP" };

	public static final String formatString = "yyyy_MM_dd_HH_mm_ss";

	/**
	 * These indices select from saveVideoTypes: VIDEO_TYPE_MP4 gives ".mp4" and VIDEO_TYPE_264
	 * gives ".264".
	 */
	public static final int VIDEO_TYPE_MP4 = 0;
	public static final int VIDEO_TYPE_264 = 1;

	// 保存视频的文件类型
	public static final String[] saveVideoTypes = { ".mp4",
			".264" };
	public static final String saveVideoThumbnailType = ".nail";

	// 所有连接句柄的MP4/264视频数据缓存
	public static LinkedList<byte[]>[] mMp4Buffer = new LinkedList[4];
	// 解码视频帧缓存
	protected static LinkedList<byte[]>[] decodeFramesBuffer = new LinkedList[4];

	/**
	 * Width, height and frame rate are kept per connection handle, with four slots like the buffer
	 * arrays above.
	 */
	public static int[] mStreamWidth = new int[4];
	public static int[] mStreamHeight = new int[4];
	public static int[] mStreamFrameRate = new int[4];
	public static FileOutputStream fos = null;
	// 存放每个连接句柄正在存放的视频路径
	public static String[] videosSavePaths = new String[4];
	public static Object saveVideoDataLock;
	// 上次保存录像数据时间戳
	public static long[] lastSaveVideoDataTimes = new long[4];
	
	public static void initFileValues(Context context) {
		  try {  			  
			   PackageManager packageManager = context.getPackageManager();
			   PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			   // 读取应用名称（结果未使用）
			   packageInfo.applicationInfo.loadLabel(packageManager).toString();
			   PROJECT_NAME =  packageInfo.packageName;
			   // 将包名转换为路径形式
			   PROJECT_PATH_PACKAGE = PROJECT_NAME.replace('.', '/');
			   PROJECT_PATH = "/data/data/" + PROJECT_NAME;
  			   Log.i("", "PROJECT_NAME:" + PROJECT_NAME);
  			   Log.i("", "PROJECT_PATH:" + PROJECT_PATH);
		  } catch ( PackageManager.NameNotFoundException e) {	  
		    // If the package lookup fails, the fields set before the failing step keep their
		    // previous values.
		    e.printStackTrace();  
		  }  
    }
}
