/*
 * Adds a second inflated row, holding the share and video-mode buttons, to the inherited control
 * bar. Their taps go to the inherited click handler, so the callback given to setListenr hears
 * every button.
 */
package com.ui.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.meldenix.hdivs.R;

/**
 * The landscape control bar: the PTZ bar's buttons, then share and video mode, which report taps.
 */
public class TopPTZLayout extends BottomLayout {
	public interface TopPTZCallBack extends BottomLayout.BottomLayoutCallBack {
	}

	private Button control_share;
	private boolean shareSelect;

	public TopPTZLayout(Context context) {
		super(context);
		prepareTop();
	}

	public TopPTZLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		prepareTop();
	}

	/**
	 * Accepts only a TopPTZCallBack and hands it to the parent.
	 */
	public void setListenr(TopPTZCallBack mListener) {
		super.setListenr(mListener);
	}

	private void prepareTop() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.top_ptz_layout, null);
		control_share = (Button) v.findViewById(R.id.control_share);
		control_share.setOnClickListener(this);
		v.findViewById(R.id.control_videomode).setOnClickListener(this);
		// Width 0 with weight 2 sizes the row by weight against the bar's other children, not by
		// its content.
		this.addView(v, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
	}

	public void setShareSelect(boolean isSelect) {
		shareSelect = isSelect;
		// The flag and the background change together; isShareSelect reads the flag, not the
		// drawable.
		control_share.setBackgroundResource(isSelect ? R.drawable.btn_share_select2x : R.drawable.control_share);
	}

	public boolean isShareSelect() {
		return shareSelect;
	}
}
