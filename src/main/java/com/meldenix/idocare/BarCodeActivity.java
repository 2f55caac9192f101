/*
 * Encodes the intent's text as a Data Matrix bitmap and puts it in the layout's image view. The
 * screen closes at once if encoding fails.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.meldenix.hdivs.R;
import com.zxing.encoding.EncodingHandler;

/**
 * Shows the Data Matrix of "BarCodeText" full screen, for the camera to read.
 */
public class BarCodeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.barcode);
		try {
			((ImageView) findViewById(R.id.image_view_barcode))
					.setImageBitmap(EncodingHandler.createDMImage(getIntent().getStringExtra("BarCodeText")));
		} catch (Exception e) {
			// Any exception while encoding ends the screen rather than leaving it blank.
			finish();
		}
	}
}
