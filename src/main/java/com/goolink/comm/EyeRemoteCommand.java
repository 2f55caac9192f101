/*
 * Gives the code number that CameraLink's PTZ message carries for each action. Stop (0) ends a
 * move that was started with degrees 0.
 */
package com.goolink.comm;

/**
 * PTZ commands, with their OWSP_ACTIONCode numbers.
 */
public enum EyeRemoteCommand {
	Stop(0), ZoomOut(5), ZoomIn(6), FocusInc(7), FocusDec(8), DirectUp(9), DirectDown(10), DirectLeft(11),
	DirectRight(12), ApertureInc(13), ApertureDec(14);

	public final int code;

	EyeRemoteCommand(int code) {
		this.code = code;
	}
}
