/*
 * Plain holder pairing a label and bitmap with a click listener.
 */
package com.ui.pack;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	
	public String label = null;
	public Bitmap logo = null;
	public View.OnClickListener listener = null;
}
