/*
 * Feeds a list with one row per file, showing its title, a thumbnail and either a date or a
 * device, channel and size line. Thumbnails live in mBitmapArr, which a background thread started
 * by updataBitmap fills; after each file it posts a message so the handler refreshes the list on
 * the thread that built the adapter. Rows show the default image until their slot is filled. The
 * context must implement IsEditingCallBack, which controls the delete markers, and video files
 * whose path matches one of the first nine GlobalUtil.luxiangFile entries are disabled.
 */
package com.ui.pack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldenix.hdivs.R;
import com.gooclinet.adapter.StringUtil;
import com.video.h264.GlobalUtil;

import common.file.FileManager;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class ItemAdapter extends BaseAdapter {

	private File[] mFiles;
	private LayoutInflater mInflater; // 得到一个LayoutInfalter对象用来导入布局
	private Context	context;
	private FileManageCallback.IsEditingCallBack mListener;
	private int thumbnailDefaultSrcId = R.drawable.default_thumbnail;
	private Bitmap[] mBitmapArr;
	/**
	 * Created without a Looper argument, so it runs on the constructing thread's looper; message 0
	 * refreshes the list and other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				notifyDataSetChanged();
				break;
			}
		}
	};
	public ItemAdapter(Context context, File[] files) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.mFiles = files;
		// files must be non-null here, since its length sizes the thumbnail array, even though
		// getCount treats null as empty.
		this.mBitmapArr = new Bitmap[mFiles.length];
		// The context must implement IsEditingCallBack, or this cast throws ClassCastException.
		mListener = (FileManageCallback.IsEditingCallBack) context;

	}

	public void updataBitmap() {
		new Thread() {
			@Override
			public void run() {
				int size = mBitmapArr.length;
				for (int i = 0; i < size; i++) {
					File file = mFiles[i];
					boolean isPic = FileManager.isPicture(file);
					if (isPic) {

						mBitmapArr[i] = BitmapFactory.decodeFile(file.getPath());
					} else {
						// Anything that is not a picture goes through the video thumbnail path; a
						// null result keeps the default image in that row.
						mBitmapArr[i] = getVideoThumbnail(file.getPath(),64, 48, MediaStore.Video.Thumbnails.MINI_KIND);
					}
					// One refresh per file, so ten files cause ten notifyDataSetChanged calls as
					// thumbnails arrive.
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Any exception during extraction yields null, which getView shows as the default image.
	 */
	@SuppressLint("NewApi")
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		try {
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		} catch (Exception e) {
			return null;
		}
		return bitmap;
	}

	// Videos that are still being recorded cannot be selected
	@Override
	public boolean isEnabled(int position) {
		// Same rule as the grid: only videos are checked, and a path matching any of the first
		// nine luxiangFile entries disables the row.
		boolean disable = true;
		File file = getItem(position);
		if (FileManager.isVideo(file)) {
			String filePath = mFiles[position].getPath();
			for (int j = 0; j < 9; j++) {
				disable = !GlobalUtil.luxiangFile[j]
						.equals(filePath);
				if (!disable) {
					break;
				}
			}
		}
		return disable;
	}

	@Override
	public int getCount() {
		return mFiles == null ? 0 : mFiles.length;
	}

	@Override
	public File getItem(int position) {
		return mFiles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// 显示所用的Item
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = mInflater.inflate(R.layout.item_listview, null);
			holder.deleted = (ImageView) convertView.findViewById(R.id.item_delected_image);
			holder.image = (ImageView) convertView.findViewById(R.id.item_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.date = (TextView) convertView.findViewById(R.id.item_date);
			holder.info = (TextView) convertView.findViewById(R.id.item_info);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		if (mListener == null) {
			return null;
		}

		if (mListener.getIsEditing()) {
			holder.deleted.setVisibility(View.VISIBLE);
		} else {
			holder.deleted.setVisibility(View.GONE);
		}
		// The row index is stored on the marker view, so code handling a tap on it can tell which
		// row it belongs to.
		holder.deleted.setTag(position);

		final File file = getItem(position);
		if (file != null) {

			String title = file.getName();
			holder.title.setText(StringUtil.ellipesize(title));

			// lastModified milliseconds formatted as year, month and day with Chinese unit
			// suffixes; media rows hide this date further down.
			Date dateTime = new Date(file.lastModified());
			SimpleDateFormat sDate = new SimpleDateFormat("yyyy年MM月dd日");
			holder.date.setText(sDate.format(dateTime));

			if (FileManager.isPicture(file)) {
				// 图片文件

				if (mBitmapArr[position] != null) {
					holder.image.setImageBitmap(mBitmapArr[position]);
				} else {
					holder.image.setImageResource(thumbnailDefaultSrcId);
				}
				holder.image.setTag(null);

				// Media files sit in device/channel folders; a one-digit channel folder is padded:
				// folder "3" gives "channel:03", "12" gives "channel:12".
				String device = file.getParentFile().getParentFile().getName();
				String channel = file.getParentFile().getName();
				String size = FileManager.getFileSize(file);
				String infoText = device + ", " + "channel:"
						+ (channel.length() < 2 ? "0" + channel : channel) + ", "
						+ "size:" + size;
				holder.info.setText(infoText);
	            // Media rows show the info line and hide the date; other files do the reverse.
	            holder.info.setVisibility(View.VISIBLE);
				holder.date.setVisibility(View.GONE);

			} else if (FileManager.isVideo(file)) {
				// 视频文件

				Bitmap bmp = mBitmapArr[position];
				if (bmp == null) {
					holder.image.setImageResource(thumbnailDefaultSrcId);
					holder.image.setTag(null);
				} else {
					holder.image.setImageBitmap(bmp);
					holder.image.setTag(null);
				}

				// Same info line as for pictures: device from the grandparent folder, channel from
				// the parent folder padded to two digits.
				String device = file.getParentFile().getParentFile().getName();
				String channel = file.getParentFile().getName();
				String size = FileManager.getFileSize(file);
				String infoText = device + ", " + "channel:"
						+ (channel.length() < 2 ? "0" + channel : channel) + ", "
						+ "size:" + size;
				holder.info.setText(infoText);
				holder.info.setVisibility(View.VISIBLE);
				holder.date.setVisibility(View.GONE);

			} else {
				// 其它文件
				holder.image.setImageResource(R.drawable.file_icon);
				// Only non-media rows keep their file name in the image tag.
				holder.image.setTag(file.getName());
				holder.info.setVisibility(View.GONE);
				holder.date.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
}
