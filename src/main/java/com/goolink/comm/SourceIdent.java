/*
 * A plain value holder that createSourceIdent fills and the players read. Nothing is checked or
 * copied, so a null name or any byte channel is kept as given.
 */
package com.goolink.comm;

/**
 * What a video view plays: a camera, by its record name, and one of its channels, live or a
 * recording.
 */
public class SourceIdent {
	public static final int VERSION = 1;

	private String recordName;
	private byte chanIndex;
	private boolean playRecord;

	/**
	 * playRecord is left false, so a new ident means live video until setPlayRecord(true) is
	 * called.
	 */
	public static SourceIdent createSourceIdent(String deviceName, byte chan) {
		SourceIdent ident = new SourceIdent();
		ident.recordName = deviceName;
		ident.chanIndex = chan;
		return ident;
	}

	public String getRecordName() { return recordName; }
	public void setRecordName(String recordName) { this.recordName = recordName; }
	public byte getChanIndex() { return chanIndex; }
	/** The version of the camera protocol. */
	public int getVersion() { return VERSION; }
	public boolean isPlayRecord() { return playRecord; }
	public void setPlayRecord(boolean playRecord) { this.playRecord = playRecord; }
}
