/*
 * Groups int action codes kept as plain constants: camera pan, tilt, zoom, focus, iris, preset and
 * tour actions, plus TV switch, tuner and quality actions.
 */
package com.meldenix.idocare;

//'-- OWSP UI Action Code Definition

class OWSP_ACTIONCode {
//camera Action
final static  int OWSP_PTZ_MV_STOP = 0;
/**
 * Camera values are not contiguous: 0, then 5 through 18, then 20 through 27.
 */
final static  int OWSP_PTZ_ZOOM_DEC = 5;
final static  int OWSP_PTZ_ZOOM_INC = 6;
final static  int OWSP_PTZ_FOCUS_INC = 7;
final static  int OWSP_PTZ_FOCUS_DEC = 8;
final static  int OWSP_PTZ_MV_UP = 9;
final static  int OWSP_PTZ_MV_DOWN = 10;
final static  int OWSP_PTZ_MV_LEFT = 11;
final static  int OWSP_PTZ_MV_RIGHT = 12;
final static  int OWSP_PTZ_IRIS_INC = 13;
final static  int OWSP_PTZ_IRIS_DEC = 14;
final static  int OWSP_PTZ_AUTO_CRUISE = 15;
final static  int OWSP_PTZ_GOTO_PRESET = 16;
final static  int OWSP_PTZ_SET_PRESET = 17;
final static  int OWSP_PTZ_CLEAR_PRESET = 18;
final static  int OWSP_PTZ_ACTION_RESET = 20;
final static  int OSWP_PTZ_MV_LEFTUP = 21;
final static  int OWSP_PTZ_MV_LEFTDOWN = 22;
final static  int OWSP_PTZ_MV_RIGHTUP = 23;
final static  int OWSP_PTZ_MV_RIGHTDOWN = 24;
final static  int OWSP_PTZ_CLEAR_TOUR = 25;
final static  int OWSP_PTZ_ADD_PRESET_TO_TOUR = 26;
final static  int OWSP_PTZ_DEL_PRESET_TO_TOUR = 27;

//tv Action
final static  int OWSP_ACTION_TV_SWITCH = 128;
final static  int OWSP_ACTION_TV_TUNER = 129;
final static  int OWSP_ACTION_TV_SET_QUALITY = 130;
}
