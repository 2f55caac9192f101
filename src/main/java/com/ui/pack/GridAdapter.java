/*
 * Feeds a grid with one tile per file: pictures are decoded from their own path, videos show their
 * stored thumbnail or a default image, and other files a generic icon. The IsEditingCallBack
 * decides whether each tile's delete marker shows. Video files whose path equals one of the first
 * nine GlobalUtil.luxiangFile entries are reported as disabled.
 */
package com.ui.pack;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meldenix.hdivs.R;
import com.video.h264.GlobalUtil;

import common.file.FileManager;

import java.io.File;

public class GridAdapter extends BaseAdapter {

	private LayoutInflater mInflater; // 得到一个LayoutInfalter对象用来导入布局

	private FileManageCallback.IsEditingCallBack mListener;
	private File[] mFiles;
	private Context mContext;
	private int thumbnailDefaultSrcId = R.drawable.default_thumbnail;

	public GridAdapter(File[] files, Context context, FileManageCallback.IsEditingCallBack listener) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mFiles = files;
		this.mListener = listener;
	}


	// Videos that are still being recorded cannot be selected
	@Override
	public boolean isEnabled(int position) {
		// Starts enabled and only videos are checked; a match with any of the first nine
		// luxiangFile entries returns false. Each of those entries must be non-null, or equals
		// throws.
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
		return mFiles.length;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		// 显示所用的Item
		if (convertView == null) {
			holder = new GridViewHolder();
			convertView = mInflater.inflate(R.layout.item_gridview, null);
			holder.image = (ImageView) convertView.findViewById(R.id.item_grid_image);
			holder.deleted = (ImageView) convertView.findViewById(R.id.item_grid_delected);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		final File file = getItem(position);
		if (file != null) {
			// 文件
			if (FileManager.isPicture(file)) {
				// 图片文件
				holder.image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
				// The image tag carries the file name only for non-media files; clearing it here
				// stops a recycled view from keeping an earlier file's name.
				holder.image.setTag(null);
			} else if (FileManager.isVideo(file)) {
				// 视频文件
				File thumbnailFile = FileManager.getVideoThumbnail(file);
				if (thumbnailFile != null && thumbnailFile.exists()) {
					holder.image.setImageBitmap(BitmapFactory.decodeFile(thumbnailFile.getPath()));
					holder.image.setTag(null);
				} else {
					holder.image.setImageResource(thumbnailDefaultSrcId);
					holder.image.setTag(null);
				}
			} else {
				// 其它文件
				holder.image.setImageResource(R.drawable.file_icon);
				holder.image.setTag(file.getName());
			}
		}
		if (mListener == null) {
			return null;
		}
		// GONE rather than INVISIBLE, so the marker takes no space outside edit mode.
		if (mListener.getIsEditing()) {
			holder.deleted.setVisibility(View.VISIBLE);
		} else {
			holder.deleted.setVisibility(View.GONE);
		}
		return convertView;
	}
}
