/*
 * requestSource starts a worker thread running play, which retries session until the run ends.
 * session logs in, asks for live video or a recorded clip, and reads messages: video goes to
 * frame, audio to the AudioTrack, and talk and mode replies to their fields. frame writes any
 * recording, decodes, and publishes a fresh bitmap that onDraw scales into fitRect with zoom and
 * drag offset. The worker field marks the current run: stopSource clears it, and any thread that
 * no longer matches it stops. Commands leave through send on one sender thread, and tell posts
 * every callback to the main thread.
 */
package com.video.h264;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.gooclinet.adapter.RecordFile;
import com.goolink.comm.CameraLink;
import com.goolink.comm.EyeRemoteCommand;
import com.goolink.comm.SourceIdent;
import com.meldenix.hdivs.R;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileManager;
import common.file.FileValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.Yuv420jToRgb;

/**
 * Plays one channel of a camera, live or a recording (CameraLink's protocol): it finds the
 * camera, logs in, decodes the H.264 with jcodec and draws it. It takes snapshots and records,
 * plays the camera's audio, talks, and sends PTZ commands; pinch zoom and drag act on the
 * picture itself. Its callbacks come on the main thread.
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

	/** The degrees of one PTZ step. */
	public static final int PTZ_STEP = 5;
	/**
	 * How long setTalk blocks for the camera's answer before treating it as refused.
	 */
	private static final int TALK_WAIT_MILLIS = 2000;
	/**
	 * The pause between reconnect attempts, and the longest stopSource(true) waits for the old
	 * worker.
	 */
	private static final int RECONNECT_WAIT_MILLIS = 1000;
	/**
	 * Zoom is kept between 1 and this.
	 */
	private static final float MAX_ZOOM = 4f;

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One thread, so commands leave in call order and callers never wait on the network.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private volatile SourceIdent ident;
	private volatile EyeVideoCallBack callBack;
	/**
	 * The thread of the current run; play and session loop only while this is their own thread, so
	 * clearing or replacing it retires the old thread.
	 */
	private volatile Thread worker;
	/**
	 * Set only after a login by the current worker. send drops commands while it is null, and play
	 * uses it to tell a lost session from a failed connection.
	 */
	private volatile CameraLink link;
	private volatile boolean running;
	private volatile Bitmap bitmap;
	/**
	 * 7 until the login reply or a mode reply sets it.
	 */
	private volatile int videoMode = 7;
	private int streamType;
	private int maxConnectNum = 1;
	private boolean stretch;
	/**
	 * Offsets are view pixels from the fit rectangle's centre, kept within the zoomed overhang by
	 * changeImage(float, float).
	 */
	private float zoom = 1f, offsetX, offsetY;

	private volatile boolean audio, talk;
	private AudioTrack track;
	private Thread talkThread;
	private final Object talkLock = new Object();
	/**
	 * null until the reader thread stores the camera's answer; read and written only under
	 * talkLock.
	 */
	private Boolean talkAnswer;

	private FileOutputStream recording;
	/**
	 * Index in GlobalUtil.luxiangFile that holds this recording's path, or -1 when nothing records
	 * or no slot was free.
	 */
	private int recordingSlot = -1;
	/**
	 * Recording skips frames until the first key frame, so the file starts on a picture a decoder
	 * can begin from.
	 */
	private volatile boolean waitKeyFrame;

	public EyeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void requestSource(SourceIdent ident, int streamType, int dataType, boolean b1, Object reserved, int version,
			boolean b2, EyeVideoCallBack callBack) {
		// Stopping first clears worker, so the previous thread finds it is no longer current. Zoom
		// and offsets reset for the new picture.
		stopSource(false);
		this.ident = ident;
		this.callBack = callBack;
		this.streamType = streamType;
		bitmap = null;
		zoom = 1f;
		offsetX = offsetY = 0;
		running = true;
		Thread t = new Thread("video " + ident.getRecordName()) {
			public void run() {
				play(this);
			}
		};
		worker = t;
		t.start();
	}

	/** Stops the source, telling onStopSource when one ran. */
	public void stopSource(boolean wait) {
		// worker and running are cleared first so the worker's loop checks see the end at once.
		// The link leaves its field before it is closed, so send no longer picks it up.
		Thread t = worker;
		worker = null;
		boolean was = running;
		running = false;
		CameraLink l = link;
		link = null;
		if (l != null) {
			l.close();
		}
		endAudioAndTalk();
		saveVideoEnd();
		// onStopSource goes only to a run that was active, so a repeated stop, or a request with
		// nothing running, reports nothing.
		if (was) {
			tell(new Tell() {
				public void to(EyeVideoCallBack cb, SourceIdent id) {
					cb.onStopSource(id);
				}
			});
		}
		// Joining its own thread would only sit out the timeout. The wait on another thread is
		// bounded by RECONNECT_WAIT_MILLIS.
		if (wait && t != null && t != Thread.currentThread()) {
			try {
				t.join(RECONNECT_WAIT_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void play(Thread self) {
		// A normal return from session ends the run. RefusedException (no such camera, or a failed
		// login) and an interrupted pause also end it without a retry. Other IOExceptions are
		// retried up to maxConnectNum times. A session that had logged in resets the count to 1,
		// so each loss after a login gets fresh tries. With maxConnectNum 1, a first failure makes
		// failures 1 and retries; if that try fails before login, failures 2 ends the run.
		int failures = 0;
		while (worker == self) {
			try {
				session(self);
				break;
			} catch (RefusedException e) {
				break;
			} catch (IOException e) {
				if (worker != self || ++failures > maxConnectNum) {
					break;
				}
				if (link != null) {
					failures = 1;
				}
				link = null;
				tell(new Tell() {
					public void to(EyeVideoCallBack cb, SourceIdent id) {
						cb.onReConnect(id);
					}
				});
				try {
					Thread.sleep(RECONNECT_WAIT_MILLIS);
				} catch (InterruptedException ie) {
					break;
				}
			}
		}
		// A run that ended on its own is stopped on the main thread, so callbacks and audio
		// teardown happen there. The second check skips this if a new request took over before the
		// post ran.
		if (worker == self) {
			mainHandler.post(new Runnable() {
				public void run() {
					if (worker == self) {
						stopSource(false);
					}
				}
			});
		}
	}

	/**
	 * Marks failures that retrying cannot help; play catches it before IOException.
	 */
	private static class RefusedException extends IOException {
		RefusedException(String message) {
			super(message);
		}
	}

	/** One session with the camera; returns when a recording has played to its end. */
	private void session(Thread self) throws IOException {
		// ident is read once, so the whole session serves one source even if a new request
		// replaces the field.
		final SourceIdent id = ident;
		EyeDeviceInfo device = EyeDeviceManager.getInstance().getDeviceInfo(id.getRecordName());
		if (device == null) {
			throw new RefusedException("no camera " + id.getRecordName());
		}
		CameraLink l = CameraLink.open(device);
		int[] told;
		try {
			// told[0] is the camera's channel count and told[1] its video mode.
			told = l.login(device.getUser(), device.getPassword());
		} catch (IOException e) {
			l.close();
			mainHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(getContext(), R.string.goolink_IDS_UserInfoErr, Toast.LENGTH_SHORT).show();
				}
			});
			throw new RefusedException(e.getMessage());
		}
		// A run replaced during login closes its link without storing it, so it cannot overwrite
		// the new run's link.
		if (worker != self) {
			l.close();
			return;
		}
		link = l;
		videoMode = told[1];
		// A changed channel count is written to the stored device, saved, and reported.
		if (told[0] != device.getChanTotal()) {
			device.setChanTotal((byte) told[0]);
			EyeDeviceManager.getInstance().saveStore(device.getDeviceName());
			tell(new Tell() {
				public void to(EyeVideoCallBack cb, SourceIdent i) {
					cb.notifyUpChannelNum(i);
				}
			});
		}
		RecordFile clip = GlobalUtil.recorFile;
		if (id.isPlayRecord() && clip != null) {
			// Nine bytes: the clip's channel, then its start and stop times as ints.
			l.send(CameraLink.PLAY, CameraLink.payload(9).put(clip.channel).putInt(clip.startTime).putInt(clip.stopTime).array());
		} else {
			// The live stream of the chosen channel: 0 for stream type 0, 1 for any other type.
			l.send(CameraLink.STREAM, new byte[] { id.getChanIndex(), (byte) (streamType == 0 ? 0 : 1) });
		}
		// Audio that was on before a reconnect is asked for again on the new link.
		if (audio) {
			l.send(CameraLink.AUDIO, new byte[] { 1 });
		}
		H264Decoder decoder = new H264Decoder();
		// Reused by the decoder for every frame; 1920 by 1088 is the largest picture these planes
		// hold.
		byte[][] planes = Picture.create(1920, 1088, ColorSpace.YUV420J).getData();
		while (worker == self) {
			CameraLink.Message m = l.read();
			// Message types not listed are ignored. PLAY_END returns normally, which ends play
			// without a retry.
			switch (m.type) {
			case CameraLink.VIDEO:
				frame(decoder, planes, m.payload);
				break;
			case CameraLink.AUDIO_DATA:
				AudioTrack t = track;
				if (audio && t != null) {
					t.write(m.payload, 0, m.payload.length);
				}
				break;
			case CameraLink.TALK_RSP:
				synchronized (talkLock) {
					talkAnswer = m.payload[0] == 1;
					talkLock.notifyAll();
				}
				break;
			case CameraLink.MODE_RSP:
				videoMode = m.body().getInt();
				break;
			case CameraLink.PLAY_END:
				return;
			}
		}
	}

	private void frame(H264Decoder decoder, byte[][] planes, byte[] payload) {
		// Byte 1 of the payload marks a key frame; the H.264 data starts at byte 2.
		boolean key = payload[1] == 1;
		ByteBuffer data = ByteBuffer.wrap(payload, 2, payload.length - 2);
		// Held on this view's lock, so saveVideoBegin and saveVideoEnd cannot swap the stream
		// mid-write. A write error ends the recording; the lock is reentrant, so that call does
		// not block.
		synchronized (this) {
			if (recording != null) {
				// Once a key frame has been seen, the flag stays false for the rest of the
				// recording.
				waitKeyFrame &= !key;
				if (!waitKeyFrame) {
					try {
						recording.write(payload, 2, payload.length - 2);
					} catch (IOException e) {
						saveVideoEnd();
					}
				}
			}
		}
		Picture yuv;
		try {
			yuv = decoder.decodeFrame(data, planes);
		} catch (RuntimeException e) {
			return;
		}
		if (yuv == null) {
			return;
		}
		int w = yuv.getWidth(), h = yuv.getHeight();
		Picture rgb = Picture.create(w, h, ColorSpace.RGB);
		new Yuv420jToRgb().transform(yuv, rgb);
		byte[] d = rgb.getPlaneData(0);
		int[] argb = new int[w * h];
		for (int i = 0; i < argb.length; i++) {
			// The RGB plane holds signed bytes offset by -128. Adding 128 brings each channel back
			// to 0..255 (-128 becomes 0, 127 becomes 255), packed opaque as ARGB.
			argb[i] = 0xff000000 | ((d[3 * i] + 128) << 16) | ((d[3 * i + 1] + 128) << 8) | (d[3 * i + 2] + 128);
		}
		// A new bitmap per frame, so onDraw keeps whatever reference it read. bitmap is null only
		// after requestSource, so getFirstIFrame and the thumbnail happen once per run.
		boolean first = bitmap == null;
		bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		postInvalidate();
		if (first) {
			tell(new Tell() {
				public void to(EyeVideoCallBack cb, SourceIdent id) {
					cb.getFirstIFrame(id);
				}
			});
			if (saveThumbnail()) {
				tell(new Tell() {
					public void to(EyeVideoCallBack cb, SourceIdent id) {
						cb.onSaveTumbanail(id);
					}
				});
			}
		}
	}

	private interface Tell {
		void to(EyeVideoCallBack callBack, SourceIdent ident);
	}

	/** Tells the callback, on the main thread. */
	private void tell(final Tell tell) {
		// Callback and source are taken when the event is raised, so a later requestSource does
		// not redirect an event already posted.
		final EyeVideoCallBack cb = callBack;
		final SourceIdent id = ident;
		if (cb != null) {
			mainHandler.post(new Runnable() {
				public void run() {
					tell.to(cb, id);
				}
			});
		}
	}

	private EyeDeviceInfo device() {
		SourceIdent id = ident;
		return id == null ? null : EyeDeviceManager.getInstance().getDeviceInfo(id.getRecordName());
	}

	private static boolean savePng(Bitmap bm, File file) {
		// Creates the parent folders first; PNG ignores the quality value.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Tumbanail/<UID, or the name without one>(CH<n>).png */
	private boolean saveThumbnail() {
		EyeDeviceInfo device = device();
		Bitmap bm = bitmap;
		if (device == null || bm == null) {
			return false;
		}
		// An empty UID falls back to the device name; channels count from 1 in the name.
		String name = device.getUID().length() > 0 ? device.getUID() : device.getDeviceName();
		return savePng(bm, new File(FileManager.getProjectPath() + File.separator + FileValues.createFileUseFor[2],
				name + "(CH" + (ident.getChanIndex() + 1) + ").png"));
	}

	/** <project path>/<kind>/<device>/<channel from 1>/<time><extension> */
	private File mediaFile(int kind, String extension) {
		// kind indexes FileValues.createFileUseFor: saveImage uses 0 and saveVideoBegin 1, while
		// saveThumbnail builds its own path with 2.
		return new File(FileManager.getProjectPath() + File.separator + FileValues.createFileUseFor[kind] + File.separator
				+ ident.getRecordName() + File.separator + (ident.getChanIndex() + 1),
				new SimpleDateFormat(FileValues.formatString).format(new Date()) + extension);
	}

	public boolean isRunning() {
		return running;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public SourceIdent getIndet() {
		return ident;
	}

	/** How many times a lost camera is tried again. */
	public void setMaxConnectNum(int num) {
		maxConnectNum = num;
	}

	public void saveImage() {
		Bitmap bm = bitmap;
		if (bm != null) {
			savePng(bm, mediaFile(0, ".png"));
		}
	}

	public synchronized boolean isSavingVideo() {
		return recording != null;
	}

	/** Records the stream from its next key frame, with a thumbnail beside it. */
	public synchronized void saveVideoBegin() {
		// Needs a decoded picture, for the thumbnail written beside the file.
		if (recording != null || bitmap == null) {
			return;
		}
		File file = mediaFile(1, FileValues.saveVideoTypes[FileValues.VIDEO_TYPE_264]);
		file.getParentFile().mkdirs();
		// Claims the first empty slot in GlobalUtil.luxiangFile. With all nine taken, the
		// recording still runs but is not listed.
		for (int i = 0; i < GlobalUtil.luxiangFile.length && recordingSlot < 0; i++) {
			if (GlobalUtil.luxiangFile[i].length() == 0) {
				recordingSlot = i;
			}
		}
		try {
			// The slot is filled only after the file opens, so a failed open leaves the list as it
			// was.
			recording = new FileOutputStream(file);
		} catch (IOException e) {
			recordingSlot = -1;
			return;
		}
		if (recordingSlot >= 0) {
			GlobalUtil.luxiangFile[recordingSlot] = file.getPath();
		}
		waitKeyFrame = true;
		savePng(bitmap, FileManager.getVideoThumbnail(file));
	}

	public synchronized void saveVideoEnd() {
		if (recording == null) {
			return;
		}
		// Gives the slot back as an empty string. Called by stopSource, and by frame after a write
		// error.
		try {
			recording.close();
		} catch (IOException e) {
			// what was written stays
		}
		recording = null;
		if (recordingSlot >= 0) {
			GlobalUtil.luxiangFile[recordingSlot] = "";
			recordingSlot = -1;
		}
	}

	private void send(final int type, final byte[] payload) {
		// The link is taken when the command is queued; with no session the command is dropped.
		final CameraLink l = link;
		if (l != null) {
			sender.execute(new Runnable() {
				public void run() {
					try {
						l.send(type, payload);
					} catch (IOException e) {
						// the read side sees the loss
					}
				}
			});
		}
	}

	public boolean getAudio() {
		return audio;
	}

	/** Listens to the camera, or stops; returns whether it listens now. */
	public synchronized boolean setAudio(boolean on) {
		// Asking for the current state changes nothing and sends nothing.
		if (on == audio) {
			return audio;
		}
		if (on) {
			// Audio can only start during a session.
			if (link == null) {
				return false;
			}
			int size = AudioTrack.getMinBufferSize(CameraLink.AUDIO_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// The buffer is at least AUDIO_RATE bytes, which with 16-bit mono samples is half a
			// second of sound.
			track = new AudioTrack(AudioManager.STREAM_MUSIC, CameraLink.AUDIO_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, CameraLink.AUDIO_RATE), AudioTrack.MODE_STREAM);
			// A track that fails to initialise is released, and audio stays off.
			if (track.getState() != AudioTrack.STATE_INITIALIZED) {
				track.release();
				track = null;
				return false;
			}
			track.play();
		} else if (track != null) {
			track.stop();
			track.release();
			track = null;
		}
		// The flag is set before the request, so audio arriving right after is played and a
		// reconnect asks for it again.
		audio = on;
		send(CameraLink.AUDIO, new byte[] { (byte) (on ? 1 : 0) });
		return audio;
	}

	public boolean getTalk() {
		return talk;
	}

	/**
	 * Talks to the camera, or stops; returns whether it talks now. Not synchronized: the reader
	 * that brings the camera's answer takes this view's lock for each frame.
	 */
	public boolean setTalk(boolean on) {
		if (on == talk) {
			return talk;
		}
		// Stopping only clears the flag; the talk thread sees it, ends its loop and releases the
		// microphone.
		if (!on) {
			talk = false;
			send(CameraLink.TALK, new byte[] { 0 });
			return false;
		}
		if (link == null) {
			return false;
		}
		boolean granted;
		synchronized (talkLock) {
			talkAnswer = null;
			send(CameraLink.TALK, new byte[] { 1 });
			// The wait has a deadline, and the loop absorbs spurious wake-ups. max(1, …) keeps a
			// nearly spent deadline from becoming wait(0), which waits without end. A timeout or
			// an interrupt counts as refused.
			long end = System.currentTimeMillis() + TALK_WAIT_MILLIS;
			while (talkAnswer == null && System.currentTimeMillis() < end) {
				try {
					talkLock.wait(Math.max(1, end - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					break;
				}
			}
			granted = Boolean.TRUE.equals(talkAnswer);
		}
		final boolean right = granted;
		// The callback gets the camera's answer even if the microphone then fails to open.
		tell(new Tell() {
			public void to(EyeVideoCallBack cb, SourceIdent id) {
				cb.onTalkRespone(id, right);
			}
		});
		if (granted) {
			// At least AUDIO_RATE / 5 samples of 16-bit audio, a fifth of a second.
			final int size = Math.max(CameraLink.AUDIO_RATE / 5 * 2,
					AudioRecord.getMinBufferSize(CameraLink.AUDIO_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
			final AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, CameraLink.AUDIO_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
				mic.release();
				// Without a microphone, the camera is told that talk is off again.
				send(CameraLink.TALK, new byte[] { 0 });
				return false;
			}
			talk = true;
			mic.startRecording();
			talkThread = new Thread("talk") {
				public void run() {
					byte[] buf = new byte[size];
					while (talk) {
						int n = mic.read(buf, 0, buf.length);
						if (n > 0) {
							// Copied because buf is reused by the next read while send runs later
							// on the sender thread.
							byte[] chunk = new byte[n];
							System.arraycopy(buf, 0, chunk, 0, n);
							send(CameraLink.TALK_DATA, chunk);
						}
					}
					mic.stop();
					mic.release();
				}
			};
			talkThread.start();
		}
		return talk;
	}

	private void endAudioAndTalk() {
		setTalk(false);
		setAudio(false);
	}

	/** Moves the camera until remoteControlStop. */
	public void remoteControlStart(EyeRemoteCommand command) {
		// Eight bytes: the command code, then 0 in the step field, where the stepped moves of
		// changeImage(command, degree) put their degrees.
		send(CameraLink.PTZ, CameraLink.payload(8).putInt(command.code).putInt(0).array());
	}

	public void remoteControlStop() {
		send(CameraLink.PTZ, CameraLink.payload(8).putInt(EyeRemoteCommand.Stop.code).putInt(0).array());
	}

	/** ZoomIn and ZoomOut zoom the picture one step; the other commands move the camera one step. */
	public void changeImage(EyeRemoteCommand command) {
		if (command == EyeRemoteCommand.ZoomIn || command == EyeRemoteCommand.ZoomOut) {
			// Each step multiplies or divides by 1.25 within 1..MAX_ZOOM. From 1, six ZoomIn steps
			// reach about 3.81, and the seventh is clamped to 4.
			zoom = Math.max(1f, Math.min(MAX_ZOOM, command == EyeRemoteCommand.ZoomIn ? zoom * 1.25f : zoom / 1.25f));
			// Re-clamps the offsets to the new zoom. Back at 1 the allowed offset is 0, which
			// centres the picture.
			changeImage(0, 0);
		} else {
			changeImage(command, PTZ_STEP);
		}
	}

	/** Moves the camera by degrees. */
	public void changeImage(EyeRemoteCommand command, int degree) {
		// The step is at least 1 and loses its sign: -3 sends 3 and 0 sends 1; the direction comes
		// from the command.
		send(CameraLink.PTZ, CameraLink.payload(8).putInt(command.code).putInt(Math.max(1, Math.abs(degree))).array());
	}

	/** Drags the zoomed picture. */
	public void changeImage(float dx, float dy) {
		RectF fit = fitRect();
		// The zoomed picture overhangs the fit rectangle by this much on each side. With a fit
		// width of 800 and zoom 2, offsetX stays within -400..400, so the picture's edge never
		// moves inside the rectangle.
		float maxX = fit.width() * (zoom - 1) / 2, maxY = fit.height() * (zoom - 1) / 2;
		offsetX = Math.max(-maxX, Math.min(maxX, offsetX + dx));
		offsetY = Math.max(-maxY, Math.min(maxY, offsetY + dy));
		invalidate();
	}

	/** Where the picture goes in the view, unzoomed. */
	private RectF fitRect() {
		Bitmap bm = bitmap;
		float w = getWidth(), h = getHeight();
		if (bm == null || stretch || w == 0 || h == 0) {
			return new RectF(0, 0, w, h);
		}
		// Scales by the smaller ratio and centres the result. A 1920x1080 picture in a 1000x500
		// view scales by about 0.463 to about 889x500, from x≈55.6 to x≈944.4. With no picture,
		// stretch on, or no view size yet, the whole view is used.
		float scale = Math.min(w / bm.getWidth(), h / bm.getHeight());
		float pw = bm.getWidth() * scale, ph = bm.getHeight() * scale;
		return new RectF((w - pw) / 2, (h - ph) / 2, (w + pw) / 2, (h + ph) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bm = bitmap;
		if (bm != null) {
			RectF r = fitRect();
			// Zooms about the fit rectangle's centre, shifted by the drag offset, and scales the
			// whole bitmap into that rectangle.
			float cx = r.centerX() + offsetX, cy = r.centerY() + offsetY;
			float hw = r.width() * zoom / 2, hh = r.height() * zoom / 2;
			canvas.drawBitmap(bm, null, new RectF(cx - hw, cy - hh, cx + hw, cy + hh), paint);
		}
	}

	public float getVideoWidthAtScreen() {
		// The zoomed size, which can be larger than the view; 0 before the first picture.
		return bitmap == null ? 0 : fitRect().width() * zoom;
	}

	public float getVideoHeightAtScreen() {
		return bitmap == null ? 0 : fitRect().height() * zoom;
	}

	public int getVideoMode() {
		return videoMode;
	}

	public void sendVideoMode(int mode) {
		// session reads the reply and updates videoMode later, so getVideoMode can still return
		// the old mode right after this call.
		send(CameraLink.MODE, CameraLink.payload(4).putInt(mode).array());
	}

	/** true: the picture fills the view; false: it keeps its proportions. */
	public void setVideoStyle(boolean stretch) {
		this.stretch = stretch;
		invalidate();
	}
}
