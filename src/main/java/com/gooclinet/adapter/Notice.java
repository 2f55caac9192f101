/*
 * Holds the text of a pushed notice and its row index, both fixed. It is handed on to the
 * listeners of GlobalUtilListener.
 */
package com.gooclinet.adapter;

/**
 * One pushed notice: its text and its row in the notice store.
 */
public class Notice {
	public final String message;
	public final long index;

	public Notice(String message, long index) {
		this.message = message;
		this.index = index;
	}
}
