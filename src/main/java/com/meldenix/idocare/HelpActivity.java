/*
 * Shows help pages in a MyScrollLayout. Each of the three close images finishes the activity. The
 * activity also registers for global notifications, so being kicked offline closes it too. That
 * registration is removed in onDestroy.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.meldenix.hdivs.R;
import com.gooclinet.adapter.GlobalUtilListener;
import com.gooclinet.adapter.Notice;
import com.gooclinet.adapter.OnViewChangeListener;
import com.ui.pack.MyScrollLayout;

public class HelpActivity extends Activity implements OnViewChangeListener,View.OnClickListener, GlobalUtilListener.GlobalUtilCallBack {
	private MyScrollLayout mScrollLayout;
	private ImageView closeImage1;
	private ImageView closeImage2;
	private ImageView closeImage3;

	/**
	 * Number of help pages, read once in init from the scroll layout's child count.
	 */
	private int mViewCount;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
		setContentView(R.layout.help);
		// init must run after setContentView, because it looks up the scroll layout in the
		// inflated help layout.
		init();
		closeImage1=(ImageView)findViewById(R.id.close_image1);
		closeImage2=(ImageView)findViewById(R.id.close_image2);
		closeImage3=(ImageView)findViewById(R.id.close_image3);
		closeImage1.setOnClickListener(this);
		closeImage2.setOnClickListener(this);
		closeImage3.setOnClickListener(this);

		GlobalUtilListener.addListener(this);
	}

	private void init() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		mViewCount = mScrollLayout.getChildCount();
		mScrollLayout.SetOnViewChangeListener(this);
		// An alpha of 102 out of 255 makes the page background about 40 percent opaque.
		mScrollLayout.getBackground().setAlpha(102);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		GlobalUtilListener.removeListener(this);
	}

	@Override
	public void OnViewChange(int view) {
		if (view >= 0 && view > mViewCount - 1)
			return;
	}

	@Override
	public void onClick(View v) {
		// Each of the three close images ends the screen, and clicks on any other view are
		// ignored.
		switch (v.getId()) {
			case R.id.close_image1:
			case R.id.close_image2:
			case R.id.close_image3:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void updataFriendList(Notice no) {

	}

	@Override
	public void updataShareList(Notice no) {

	}

	/**
	 * A kick-out notice from GlobalUtilListener closes the help screen.
	 */
	@Override
	public void kickedOut() {
		//被提下线
		finish();
	}

	@Override
	public void netChange() {

	}

}
