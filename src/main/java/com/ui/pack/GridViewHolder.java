/*
 * Holds one cell's two image views, image and deleted, together.
 */
package com.ui.pack;

import android.widget.ImageView;

/**
 * The views of one cell of the file grid.
 */
public class GridViewHolder {
	public ImageView image;
	public ImageView deleted;
}
