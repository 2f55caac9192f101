/*
 * Adds dragging to SlidingMenuView. Once a horizontal move passes the touch slop, touches are
 * taken from the children and the pages follow the finger. On release, a snap picks the page. Page
 * changes reach the listener through onShowScreen.
 */
package com.ui.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.gooclinet.adapter.OnViewChangeListener;

/**
 * Pages moved by a horizontal swipe; the listener is told the page it settles on.
 */
public class MyScrollLayout extends SlidingMenuView {
	private final int touchSlop;
	private OnViewChangeListener onViewChangeListener;
	private float downX;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		onViewChangeListener = listener;
	}

	@Override
	protected void onShowScreen(int screen) {
		super.onShowScreen(screen);
		if (onViewChangeListener != null) {
			onViewChangeListener.OnViewChange(screen);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		// Children keep taps and small moves. Only a move farther than the slop from the down
		// point is taken.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// The scroll is the page's left edge plus the drag. On page 1 of a 400 px view, a 50
			// px drag to the left scrolls to 450.
			scrollTo((int) (getCurrentScreen() * getWidth() + downX - ev.getX()), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = ev.getX() - downX;
			int page = getCurrentScreen();
			// A drag past a quarter of the width turns the page. At 400 px wide, a 120 px left
			// drag goes to the next page, while 80 px snaps back.
			if (dx < -getWidth() / 4f) {
				page++;
			} else if (dx > getWidth() / 4f) {
				page--;
			}
			snapToScreen(page);
			break;
		}
		return true;
	}
}
