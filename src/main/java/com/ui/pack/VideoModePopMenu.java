/*
 * Shows the video-mode strings as a single-choice list in a popup placed at given coordinates in
 * the anchor's window. The checked row comes from the mode given at construction. A tap dismisses
 * the popup and then passes the tapped list position to onClickMode unchanged. dissmiss closes the
 * popup only when it is open.
 */
package com.ui.pack;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.meldenix.hdivs.R;

/**
 * The list of video modes (R.array.video_mode) over the landscape bar; item i is mode 7 - i,
 * and the current mode shows checked.
 */
public class VideoModePopMenu implements AdapterView.OnItemClickListener {
	public interface VideoModeCallBack {
		void onClickMode(int clickID);
	}

	private final VideoModeCallBack mListener;
	private final View anchor;
	private final PopupWindow mpopupWindow;

	public VideoModePopMenu(Context context, VideoModeCallBack listener, View anchor, int currentMode) {
		this.mListener = listener;
		this.anchor = anchor;
		View view = View.inflate(context, R.layout.videomove_popup_menu, null);
		ListView list = (ListView) view.findViewById(R.id.videomodelist);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.videomode_popupwindow_listview, R.id.modelist,
				context.getResources().getStringArray(R.array.video_mode)));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// With currentMode 7, row 0 is checked; with 5, row 2.
		list.setItemChecked(7 - currentMode, true);
		list.setOnItemClickListener(this);
		mpopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// A transparent background with outside touch on lets a tap outside the popup close it.
		mpopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mpopupWindow.setOutsideTouchable(true);
		mpopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	public void showPopMenu(int x, int y) {
		mpopupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissed first, so the popup is gone whatever the callback does next.
		mpopupWindow.dismiss();
		mListener.onClickMode(position);
	}

	public void dissmiss() {
		if (mpopupWindow.isShowing()) {
			mpopupWindow.dismiss();
		}
	}
}
