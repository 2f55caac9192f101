/*
 * Stream type codes as non-final statics: main 0, sub 1, VOD 2, setting 3.
 */
package com.meldenix.idocare;

//Stream Type Definition
class OWSP_StreamType {
static int  OWSP_STREAM_MAIN = 0;
static int  OWSP_STREAM_SUB = 1;
static int  OWSP_STREAM_VOD = 2;
static int  OWSP_MODE_SETTING = 3;
}
