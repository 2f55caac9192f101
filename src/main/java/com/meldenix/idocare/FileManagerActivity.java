/*
 * Browses stored images and videos on two ViewPager pages (page 0 images, page 1 videos), with a
 * radio group that also switches between the two types. ImageOrVideo decides which file style
 * freshChangeFile asks its PathInfo for; in list mode it refills mFiles and puts a new ItemAdapter
 * on the current lv_file. Tapping an entry either enters a folder through PathInfo.clickInto,
 * plays a video in an external viewer, or opens CaptureGalleryActivity with every image path. Back
 * climbs out with clickOuto until the root, then finishes. An edit toggle (isBianji) turns taps
 * into delete prompts and shows a clean-all button; videos whose path matches one of the first
 * nine GlobalUtil.luxiangFile entries are kept.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.meldenix.hdivs.R;
import com.gooclinet.adapter.GlobalUtilListener;
import com.gooclinet.adapter.Notice;
import com.gooclinet.adapter.PathInfo;
import com.ui.pack.FileManageCallback;
import com.ui.pack.GridViewHolder;
import com.ui.pack.ItemAdapter;
import com.ui.pack.ItemViewHolder;
import com.video.h264.GlobalUtil;

import common.file.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManagerActivity extends Activity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
        GlobalUtilListener.GlobalUtilCallBack, FileManageCallback.IsEditingCallBack {
    /**
     * Index of the page last reported by onPageSelected.
     */
    private int mPageNum;
    private PagerTitleStrip pagerTitleStrip;
    private ViewPager viewPager;
    private List<String> titleList;
    private List<View> list;
    View view1;
    View view2;
    protected ItemAdapter adt_file;
    /**
     * Chooses both the PathInfo the handlers reload and the file style freshChangeFile requests.
     */
    protected boolean ImageOrVideo = false;// true == video,false == image
    /**
     * Only while this is true does freshChangeFile build and attach an adapter; it is set back to
     * true on entering or leaving a folder.
     */
    protected boolean ListOrGrid = true;// false == grid,true == list
    private RadioButton rdbImage, rdbVideo;
    private Button btnBackToMenu;
    /**
     * Each type keeps its own browsing position, so switching pages returns to the folder last
     * opened for that type.
     */
    private PathInfo imagesPath = new PathInfo(null, -1);
    private PathInfo videoPath = new PathInfo(null, -1);
    private final int OLD_SELECT_IMAGE = 0;
    private final int OLD_SELECT_VIDEO = 1;
    private final int OLD_SELECT_GRID = 2;
    private final int OLD_SELECT_LIST = 3;
    /**
     * Flips between the image and video values only when it holds the other one; after a folder is
     * entered it holds the list value, which page and radio changes leave alone.
     */
    private int oldSelectId = OLD_SELECT_IMAGE;


	private ListView lv_file;
	/**
	 * Files of the current directory, in the same order as the list rows, since the delete and
	 * click handlers index it by row position.
	 */
	private File[] mFiles;
	/**
	 * Edit mode flag, reported through isEditing and getIsEditing.
	 */
	private boolean isBianji;
	public Button ckbEdite;
	private Button ckbClean;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.atv_file);
		// initComponent must run before freshChangeFile because it assigns lv_file, which
		// freshChangeFile sets the adapter on; initAnotherViews assigns the buttons that goBack
		// and onClick use.
		initComponent();
		freshChangeFile(imagesPath);
		initRadios();
		initAnotherViews();
		GlobalUtilListener.addListener(this);
	}

	/**
	 * Both pages inflate the same layout, so each has its own lv_file; view1's list is taken first
	 * because the image page is shown at start.
	 */
	private void initComponent() {
		pagerTitleStrip = (PagerTitleStrip) findViewById(R.id.pagertitle);
		pagerTitleStrip.setTextColor(Color.BLACK);

		list = new ArrayList<View>();
		view1 = LayoutInflater.from(this).inflate(R.layout.atv_file_list, null);
		view2 = LayoutInflater.from(this).inflate(R.layout.atv_file_list, null);
		lv_file = (ListView) view1.findViewById(R.id.lv_file);
		lv_file.setOnItemClickListener(mOnItemClickListener);

		list.add(view1);
		list.add(view2);

		titleList = new ArrayList<String>();
		titleList.add(getResources().getString(R.string.bendijietu));
		titleList.add(getResources().getString(R.string.bendiluxiagn));

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(new MyPagerAdapter());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		Log.e("", "onPageSelected:" + position);
		// Besides switching the type flag, this moves lv_file to the list inside the selected page
		// before reloading it.
		mPageNum = position;
		if (mPageNum == 0) {
			lv_file = (ListView) view1.findViewById(R.id.lv_file);
			if (oldSelectId == OLD_SELECT_VIDEO) {
				oldSelectId = OLD_SELECT_IMAGE;
			}
			ImageOrVideo = false;
			freshChangeFile(imagesPath);

		} else if (mPageNum == 1) {

			lv_file = (ListView) view2.findViewById(R.id.lv_file);
			if (oldSelectId == OLD_SELECT_IMAGE) {
				oldSelectId = OLD_SELECT_VIDEO;
			}
			ImageOrVideo = true;
			freshChangeFile(videoPath);
		}

		// view2's list gets its click listener only here, since initComponent sets it on view1's
		// list alone.
		lv_file.setOnItemClickListener(mOnItemClickListener);
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Unlike a page change, this reloads the chosen type into whichever lv_file is current, so
		// picking video while on page 0 fills the first page's list with videos.
		switch (checkedId) {
		case R.id.rdb_image:
			if (oldSelectId == OLD_SELECT_VIDEO) {
				oldSelectId = OLD_SELECT_IMAGE;
			}		
			ImageOrVideo = false;
			freshChangeFile(imagesPath);
			break;
		case R.id.rdb_video:
			if (oldSelectId == OLD_SELECT_IMAGE) {
				oldSelectId = OLD_SELECT_VIDEO;
			}			
			ImageOrVideo = true;	
			freshChangeFile(videoPath);
			break;
		default:
			break;
		}
	}

	/**
	 * Serves the two prebuilt views from list; instantiateItem returns the view itself as the key,
	 * which is why isViewFromObject can compare by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}
	}

	private void initAnotherViews() {

		btnBackToMenu = (Button) findViewById(R.id.home_back);
		btnBackToMenu.setOnClickListener(this);
		ckbEdite = (Button) findViewById(R.id.btn_edite);
		ckbEdite.setOnClickListener(this);
		ckbClean = (Button) findViewById(R.id.btn_clean);
		ckbClean.setOnClickListener(this);

	}

	private void initLvAndGv() {

	}

	/**
	 * The style comes from ImageOrVideo, not from which PathInfo is passed; in grid mode mFiles is
	 * updated but no adapter is attached.
	 */
	private void freshChangeFile(PathInfo pathInfo) {
		
		mFiles = ImageOrVideo ? pathInfo.getFiles(PathInfo.PathInfoStyle.video, true)
				: pathInfo.getFiles(PathInfo.PathInfoStyle.image, true);

		if (ListOrGrid) {
			adt_file = new ItemAdapter(this,mFiles);
			lv_file.setAdapter(adt_file);
			adt_file.updataBitmap();
		}
	}

	private void initRadios() {
		rdbImage = (RadioButton) findViewById(R.id.rdb_image);
		rdbVideo = (RadioButton) findViewById(R.id.rdb_video);

		// Both buttons are set before the listener is attached, so setup triggers no reload; with
		// ImageOrVideo false at start, the image button is the checked one.
		rdbImage.setChecked(!ImageOrVideo);
		rdbVideo.setChecked(ImageOrVideo);
		((RadioGroup) findViewById(R.id.rdg_file)).setOnCheckedChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalUtilListener.removeListener(this);
	}


	
	/**
	 * super is never called and every key returns false, so Back goes through goBack
	 * instead of the default finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			goBack();
		}
		return false;
	}
	
	@Override
	public void onClick(View source) {
		switch (source.getId()) {
		case R.id.home_back:
			goBack();
			break;
		case R.id.btn_edite:
			// The button label flips between the delete and close strings and the clean button is
			// shown only in edit mode; afterwards updataBitmap is called on the current adapter,
			// taken from lv_file if adt_file is null.
			if (isBianji) {
				ckbEdite.setText(R.string.IDS_DELETE);
				isBianji = false;
				ckbClean.setVisibility(View.GONE);
			} else {
				ckbEdite.setText(R.string.alarmclose);
				isBianji = true;
				ckbClean.setVisibility(View.VISIBLE);
			}
			if(ListOrGrid){
				if (adt_file == null) {
					adt_file = (ItemAdapter) lv_file.getAdapter();
				} 
				adt_file.updataBitmap();
			}
			break;
		case R.id.btn_clean:
			deleteAll();
			break;
		}
	}

	/**
	 * Edit mode is always left first. At the root the activity finishes; otherwise clickOuto moves
	 * up, and if the new directory does not hold plain files, the radio buttons hidden on entry
	 * reappear and list mode returns. The adapter built there from the old mFiles is replaced when
	 * freshChangeFile reloads the new directory.
	 */
	private void goBack() {
		ckbEdite.setText(R.string.IDS_DELETE);
		ckbClean.setVisibility(View.GONE);
		isBianji = false;
		if (ImageOrVideo) {
			if (videoPath.isRootPath()) {
				finish();
			} else {
				videoPath.clickOuto();
				if (!videoPath.isSubfileNotDirector()) {
					rdbImage.setVisibility(View.VISIBLE);
					rdbVideo.setVisibility(View.VISIBLE);
					oldSelectId = OLD_SELECT_VIDEO;
					ListOrGrid = true;
					rdbVideo.setChecked(true);
					adt_file=new ItemAdapter(this,mFiles);
					lv_file.setAdapter(adt_file);
					lv_file.setVisibility(View.VISIBLE);
					adt_file.updataBitmap();
				}			
				freshChangeFile(videoPath);
			}
		} else {
			if (imagesPath.isRootPath()) {
				finish();
			} else {
				imagesPath.clickOuto();
				if (!imagesPath.isSubfileNotDirector()) {
					rdbImage.setVisibility(View.VISIBLE);
					rdbVideo.setVisibility(View.VISIBLE);
					oldSelectId = OLD_SELECT_IMAGE;
					ListOrGrid = true;
					rdbImage.setChecked(true);
					adt_file=new ItemAdapter(this,mFiles);
					lv_file.setAdapter(adt_file);
					lv_file.setVisibility(View.VISIBLE);
					adt_file.updataBitmap();	
				}				
				freshChangeFile(imagesPath);
			}
		}
	}



	/**
	 * position is final and captured, so the dialog callbacks read mFiles as it is when the button
	 * is pressed. A confirmed delete removes the file from disk, drops it from the array, and then
	 * reloads the whole directory from the PathInfo.
	 */
	private void delectPosition(final int position) {
		if (mFiles[position] != null) {

			String msg = getResources().getText(R.string.sure_delete) + "\""
					+ mFiles[position].getName() + "\"";

			new AlertDialog.Builder(this)
					.setTitle(msg)
					.setPositiveButton(R.string.IDS_Sure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									boolean skip = false;
									if (ImageOrVideo) {
										String filePath = mFiles[position]
												.getPath();
										// A video path is protected if one of entries 0 to 8
										// equals it or contains it; an entry "/rec/a.mp4" protects
										// the file "/rec/a.mp4" and also a folder entry "/rec".
										for (int i = 0; i < 9; i++) {
											if (GlobalUtil.luxiangFile[i]
													.equals(filePath)
													|| (GlobalUtil.luxiangFile[i]
															.indexOf(filePath) != -1)) {
												skip = true;
											}
										}
									}

									if (skip) {
										Toast.makeText(
												FileManagerActivity.this,
												R.string.file_notdelete,
												Toast.LENGTH_SHORT).show();

									} else {
										File deleteFile = mFiles[position];
										FileManager.deleteFile(deleteFile);

										mFiles = FileManager.deleteFiles(
												mFiles, position);
										if (ImageOrVideo) {
											freshChangeFile(videoPath);
										} else {
											freshChangeFile(imagesPath);
										}

									}

								}

							})
					.setNegativeButton(R.string.IDS_Dispos,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();

		}
	}

	/**
	 * Does nothing when the directory is empty or unloaded. Unprotected files are deleted one by
	 * one and protected ones are skipped; mFiles is cleared only when nothing was skipped,
	 * otherwise a toast is shown, and either way the directory is reloaded.
	 */
	private void deleteAll() {
		if (mFiles != null && mFiles.length != 0) {
			String msg = getResources().getText(R.string.clean) + "?";

			new AlertDialog.Builder(this)
					.setTitle(msg)
					.setPositiveButton(R.string.IDS_Sure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									boolean mSkip = false;
									for (int position = 0; position < mFiles.length; position++) {

										boolean skip = false;
										if (ImageOrVideo) {
											String filePath = mFiles[position]
													.getPath();
											for (int i = 0; i < 9; i++) {
												if (GlobalUtil.luxiangFile[i]
														.equals(filePath)
														|| (GlobalUtil.luxiangFile[i]
																.indexOf(filePath) != -1)) {
													skip = true;
													mSkip = true;
													// Ends only the scan of luxiangFile for this file;
													// the outer loop goes on to the next position.
													break;
												}
											}
										}

										if (skip) {
											continue;
										} else {
											File deleteFile = mFiles[position];
											FileManager.deleteFile(deleteFile);

										}
									}

									if (!mSkip)
										mFiles = null;
									else {
										Toast.makeText(
												FileManagerActivity.this,
												R.string.file_notdelete,
												Toast.LENGTH_SHORT).show();
									}
									if (ImageOrVideo) {
										freshChangeFile(videoPath);
									} else {
										freshChangeFile(imagesPath);
									}
								}

							})
					.setNegativeButton(R.string.IDS_Dispos,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}

	}

	public boolean isEditing() {
		return isBianji;
	}


	ProgressDialog zoomProgressDialog;
	/**
	 * Message 0 dismisses zoomProgressDialog and clears the field, so the dialog must be non-null
	 * when that message arrives; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 0:
				zoomProgressDialog.dismiss();
				zoomProgressDialog = null;
				break;
			}
		}
	};



	/**
	 * Reacts only to the control with id btn_edite, calling updataBitmap in list mode and taking
	 * the adapter from lv_file if adt_file is null.
	 */
	CompoundButton.OnCheckedChangeListener ckbEditeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.btn_edite:

				if (ListOrGrid) {
					if (adt_file == null) {
						adt_file = (ItemAdapter) lv_file.getAdapter();
					} 
						adt_file.updataBitmap();
				}

				break;
			default:
				break;
			}

		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In edit mode every tap becomes a delete prompt for that row, whatever the row holds.
			if (isEditing()) {
				delectPosition(position);
			} else {

				if (FileManagerActivity.this.ImageOrVideo) {
					Object file;
					// The holder class on the row depends on ListOrGrid; a non-null tag on its
					// image is taken as a folder name to enter, a null tag as a plain file.
					if(ListOrGrid){
						ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
						file = viewHolder.image.getTag();
					}else{
						GridViewHolder viewHolder = (GridViewHolder) view.getTag();
						file = viewHolder.image.getTag();
					}
					if (file != null) {
						oldSelectId = OLD_SELECT_LIST;
						ListOrGrid = true;
						String fileName = file.toString();
						videoPath.clickInto(fileName);
						freshChangeFile(videoPath);
						// Once the entered directory holds plain files, the radio buttons are
						// hidden so the type cannot change until goBack shows them again.
						if (videoPath.isSubfileNotDirector()) {
							rdbImage.setVisibility(View.GONE);
							rdbVideo.setVisibility(View.GONE);
						}
						videoPath.isRootPath();
					} else {
						// Videos play only with external storage mounted. A file under the data
						// directory gets a toast but is still sent to ACTION_VIEW as video/mp4;
						// the result for request code 0 is only logged.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							if (FileManagerActivity.this
									.mFiles[position]
									.getAbsoluteFile()
									.toString()
									.startsWith(
											Environment
													.getDataDirectory()
													.toString())) {
								Toast.makeText(FileManagerActivity.this,
										"不是在SD卡里面的东西 ", Toast.LENGTH_SHORT)
										.show();
							}
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri
									.fromFile(FileManagerActivity.this
											.mFiles[position]);
							System.out.println("URI:" + uri);
							it.setDataAndType(uri, "video/mp4");
							startActivityForResult(it, 0);

						} else {
							Toast.makeText(FileManagerActivity.this,
									R.string.no_sdcard_cannot_play,
									Toast.LENGTH_SHORT).show();
						}

					}

				} else {
					Object file;
					if(ListOrGrid){
						ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
						file = viewHolder.image.getTag();
					}else{
						GridViewHolder viewHolder = (GridViewHolder) view.getTag();
						file = viewHolder.image.getTag();
					}
					if (file == null) {
						Intent mIntent = new Intent(FileManagerActivity.this,
								CaptureGalleryActivity.class);
						// Every path of mFiles and the tapped index are passed on, so the index
						// stays valid only while the rows keep mFiles order.
						int length = mFiles.length;
						String[] pathArray = new String[length];
						for(int i=0; i<length; i++){
							pathArray[i] = mFiles[i].getPath();
						}
						mIntent.putExtra("pathArray", pathArray);
						mIntent.putExtra("select", position);
						startActivity(mIntent);
					} else {
						oldSelectId = OLD_SELECT_LIST;
						ListOrGrid = true;
						String fileName = file.toString();
						imagesPath.clickInto(fileName);
						freshChangeFile(imagesPath);
						if (imagesPath.isSubfileNotDirector()) {
							rdbImage.setVisibility(View.GONE);
							rdbVideo.setVisibility(View.GONE);
						}
						imagesPath.isRootPath();
					}
				}

			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the result; no request code is acted upon.
		Log.e("", "requestCode:" + requestCode);
		Log.e("", "resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void updataFriendList(Notice notice) {
	}

	@Override
	public void updataShareList(Notice notice) {
	}

	@Override
	public void kickedOut() {
		finish();
	}

	@Override
	public void netChange() {

	}

	@Override
	public boolean getIsEditing() {
		return isEditing();
	}

}
