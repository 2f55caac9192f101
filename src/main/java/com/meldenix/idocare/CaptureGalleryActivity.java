/*
 * The Gallery is fed from the path array passed in the intent. Each cell decodes its file at
 * reduced size for the strip. Each selection decodes the whole file into the large view. Selecting
 * the requested index at start routes through onItemSelected, so the large view shows that picture
 * first.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.meldenix.hdivs.R;

/**
 * The snapshots of a folder ("pathArray") as a strip of thumbnails; the one picked, first the
 * "select"ed one, shows large.
 */
public class CaptureGalleryActivity extends Activity implements AdapterView.OnItemSelectedListener {
	private String[] pathArray;
	private ImageView picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capturelist);
		pathArray = getIntent().getStringArrayExtra("pathArray");
		picture = (ImageView) findViewById(R.id.pictureList);
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new BaseAdapter() {
			public int getCount() {
				// The intent must carry pathArray, and its length is the number of cells.
				return pathArray.length;
			}

			public Object getItem(int position) {
				return pathArray[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is always an ImageView, since only this method makes cells.
				ImageView image = convertView == null ? new ImageView(CaptureGalleryActivity.this) : (ImageView) convertView;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 4 divides width and height by four. A 640×480 snapshot decodes to
				// 160×120, the cell size set below.
				options.inSampleSize = 4;
				image.setImageBitmap(BitmapFactory.decodeFile(pathArray[position], options));
				image.setLayoutParams(new Gallery.LayoutParams(160, 120));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				return image;
			}
		});
		gallery.setOnItemSelectedListener(this);
		gallery.setSelection(getIntent().getIntExtra("select", 0));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Decodes at full size on every selection. A null bitmap from an unreadable file clears
		// the view.
		picture.setImageBitmap(BitmapFactory.decodeFile(pathArray[position]));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
