package com.video.h264;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.goolink.comm.EyeRemoteCommand;
import com.goolink.comm.SourceIdent;

/**
 * Plays one channel of a camera, live or a recording.
 */
public class EyeVideoView extends View {
	public interface EyeVideoCallBack {
		void onStopSource(SourceIdent ident);

		void reAllPlay();

		void onReConnect(SourceIdent ident);

		void notifyUpChannelNum(SourceIdent ident);

		void onTalkRespone(SourceIdent ident, boolean hasRight);

		void onSaveTumbanail(SourceIdent ident);

		void getFirstIFrame(SourceIdent ident);
	}

	private SourceIdent ident;
	private Bitmap bitmap;

	public EyeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void requestSource(SourceIdent ident, int streamType, int dataType, boolean b1, Object reserved, int version,
			boolean b2, EyeVideoCallBack callBack) {
		this.ident = ident;
	}

	public void stopSource(boolean wait) {
	}

	public boolean isRunning() {
		return false;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public SourceIdent getIndet() {
		return ident;
	}

	public void setMaxConnectNum(int num) {
	}

	public void saveImage() {
	}

	public boolean isSavingVideo() {
		return false;
	}

	public void saveVideoBegin() {
	}

	public void saveVideoEnd() {
	}

	public boolean getAudio() {
		return false;
	}

	public boolean setAudio(boolean on) {
		return false;
	}

	public boolean getTalk() {
		return false;
	}

	public boolean setTalk(boolean on) {
		return false;
	}

	public void remoteControlStart(EyeRemoteCommand command) {
	}

	public void remoteControlStop() {
	}

	public void changeImage(EyeRemoteCommand command) {
	}

	public void changeImage(EyeRemoteCommand command, int degree) {
	}

	public void changeImage(float dx, float dy) {
	}

	public float getVideoWidthAtScreen() {
		return 0;
	}

	public float getVideoHeightAtScreen() {
		return 0;
	}

	public int getVideoMode() {
		return 7;
	}

	public void sendVideoMode(int mode) {
	}

	public void setVideoStyle(boolean original) {
	}
}
