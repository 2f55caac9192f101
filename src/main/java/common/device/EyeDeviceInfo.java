/*
 * Holds one camera's record name, address, login and channel settings as plain fields with getters
 * and setters. EyeDeviceManager fills it from its database rows, writes it back field by field,
 * and finds cameras by comparing getDeviceName, getUID and getHost with equals.
 */
package common.device;

/**
 * One camera: by UID, or by host and port.
 */
public class EyeDeviceInfo {
	private String deviceName;
	/**
	 * UID and host start empty, and their setters turn null into empty, so the manager's equals
	 * comparisons on them never meet null.
	 */
	private String uid = "";
	private String host = "";
	private int port;
	private String user = "";
	private String password = "";
	private int chanTotal;
	private int chanDefault;
	private byte veri;
	// "|<server device id>||<friend ids shared with, comma-separated>"
	private String deviceInfo = "";
	// -1 unknown, 0 offline, 1 online.
	private int status = -1;

	/**
	 * Gives the record name "", which EyeDeviceManager.setToSettings writes when no camera is
	 * named.
	 */
	public EyeDeviceInfo() {
		this("");
	}

	public EyeDeviceInfo(String name) {
		deviceName = name;
	}

	public String getDeviceName() { return deviceName; }
	public String getUID() { return uid; }
	public void setUID(String uid) { this.uid = uid == null ? "" : uid; }
	public String getHost() { return host; }
	public void setHost(String host) { this.host = host == null ? "" : host; }
	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	/** The channel count; 0 lets the camera tell it. */
	public int getChanTotal() { return chanTotal; }
	public void setChanTotal(byte chanTotal) { this.chanTotal = chanTotal; }
	public int getChanDefault() { return chanDefault; }
	public void setChanDefault(int chanDefault) { this.chanDefault = chanDefault; }
	public byte getVeri() { return veri; }
	public void setVeri(byte veri) { this.veri = veri; }
	public String getDeviceInfo() { return deviceInfo; }
	public void setDeviceInfo(String deviceInfo) { this.deviceInfo = deviceInfo; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
}
