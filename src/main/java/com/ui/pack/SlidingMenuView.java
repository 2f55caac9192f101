/*
 * Children are laid side by side, each one view wide, and a screen is shown by scrolling to its
 * left edge. snapToScreen starts a Scroller animation, which computeScroll advances frame by
 * frame. currentScreen changes as the snap starts, and onShowScreen then tells the listener.
 */
package com.ui.pack;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.meldenix.hdivs.R;

/**
 * Screens side by side, one child each, of which one shows at a time; snapToScreen scrolls to
 * another. The default screen comes from the Workspace attribute defaultScreen.
 */
public class SlidingMenuView extends ViewGroup {
	public interface SlidingMenuCallBack {
		void onShowScreen(int mCurrentScreen);
	}

	private final Scroller scroller;
	private final int defaultScreen;
	private int currentScreen;
	private SlidingMenuCallBack listener;

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Workspace);
		defaultScreen = a.getInt(R.styleable.Workspace_defaultScreen, 0);
		a.recycle();
		currentScreen = defaultScreen;
		scroller = new Scroller(context);
	}

	public void setListener(SlidingMenuCallBack listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured to exactly this view's size, so each screen fills it whatever
		// its own layout asks.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i·width to (i+1)·width. At width 400, child 2 lies from 800 to 1200.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// When no animation is running, a layout puts the current screen back in view. During a
		// snap, the Scroller keeps control.
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void snapToScreen(int whichScreen) {
		// Clamps to the children present: -1 becomes 0, and with three screens 5 becomes 2.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int dx = whichScreen * getWidth() - getScrollX();
		// The duration in ms equals the distance, so a 400 px move takes 400 ms and a snap in
		// place ends at once.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		// The listener hears only of a new screen. Snapping back to the same screen tells it
		// nothing.
		if (whichScreen != currentScreen) {
			currentScreen = whichScreen;
			onShowScreen(whichScreen);
		}
	}

	/** Tells of the screen now showing. */
	protected void onShowScreen(int screen) {
		if (listener != null) {
			listener.onShowScreen(screen);
		}
	}

	public boolean isDefaultScreenShowing() {
		return currentScreen == defaultScreen;
	}

	public void moveToDefaultScreen() {
		snapToScreen(defaultScreen);
	}
}
