/*
 * Holds one row's two image views and its three text views: title, date and info.
 */
package com.ui.pack;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the file list.
 */
public class ItemViewHolder {
	public ImageView deleted;
	public ImageView image;
	public TextView title;
	public TextView date;
	public TextView info;
}
