/*
 * Stream data kinds as non-final statics: 0 video, 1 audio, 2 mixed.
 */
package com.meldenix.idocare;

//Stream Data Type
class OWSP_StreamDataType {
 static int OWSP_VIDEO_DATA = 0;
 static int OWSP_AUDIO_DATA = 1;
 static int OWSP_MIXED_DATA = 2;
}
