package com.meldenix.idocare;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.meldenix.hdivs.R;

/**
 * Searches a camera ("current") for its recordings and plays the one picked.
 */
public class SearchPage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchpage);
	}
}
