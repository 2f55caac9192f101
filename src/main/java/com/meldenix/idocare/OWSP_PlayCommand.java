/*
 * Playback command codes: 1 start, 2 pause, 3 resume, 4 stop.
 */
package com.meldenix.idocare;

class OWSP_PlayCommand {
	final static int PlayCommandStart = 1;
	final static int PlayCommandPause = 2;
	final static int PlayCommandResume = 3;
	final static int PlayCommandStop = 4;
}
