/*
 * Holds one recording that a camera's record search found: its channel, stream, event type, and
 * start and stop times. It is serializable so it can be passed between screens.
 */
package com.gooclinet.adapter;

import java.io.Serializable;

/**
 * One recording on a camera, as its record search found it.
 */
public class RecordFile implements Serializable {
	private static final long serialVersionUID = 1L;
	public byte channel;
	public byte streamIndex;
	public byte eventType;
	// Seconds since 1970.
	public int startTime;
	public int stopTime;
}
