/*
 * Callback through which a paged view reports the index of the page it settled on.
 */
package com.gooclinet.adapter;

public interface OnViewChangeListener {
	/** The page that the view settled on. */
	void OnViewChange(int view);
}
