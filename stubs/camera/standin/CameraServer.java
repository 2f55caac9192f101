/*
 * Stand-in for the cameras, devices that can't be had here: one program serving several
 * cameras, each a UID with a user, a password and a channel count. Run it as
 *   java -cp target/classes:target/test-classes standin.CameraServer UID:user:password:channels ...
 * or start it in-process with new CameraServer(port) and addCamera.
 *
 * LAN search: it listens on UDP port 1500 of 127.0.0.1. A search is the GooLinkPack packet
 * CMD_SEARCH naming a UID, or "0" for every camera; each camera meant answers the sender with
 * CMD_SEARCH_RESPONSE: its UID, the address 127.0.0.1 and the TCP port of its stream side.
 *
 * Stream side: each camera listens on its own TCP port and speaks the protocol written at the
 * top of the app's com.goolink.comm.CameraLink. A session logs in with the camera's user and
 * password; then a stream gives FPS frames a second of H.264 (jcodec), a key frame each
 * KEY_INTERVAL frames, of a picture (draw) that shows the UID, the channel, its PTZ position
 * as text and as a white square, and the video mode. PTZ commands move that position; a command
 * without degrees moves it each frame until STOP. Audio, when asked, is a tone of 16-bit PCM;
 * talk is granted after TALK_MILLIS, frames going on meanwhile, and its audio counted in talkBytes.
 *
 * Each camera keeps recordings per channel (addRecording: start and stop in seconds since 1970,
 * type 1 timed or 2 alarm). A REPLAY_REQ is the app's RCFG_REPLAY_REQ_t, whose length and times
 * come big-endian; every recording of the channel that overlaps the times and whose type is in
 * the event mask is answered, in order of start, with a REPLAY_RSP laid out as the app's
 * RCFG_REPLAY_RSP_t (little-endian), then REPLAY_END. PLAY streams a recording, one second of it
 * a frame, each frame showing its time, at most PLAY_FRAMES frames, then PLAY_END.
 *
 * raiseAlarm raises a camera's alarm through the cloud stand-in, which tells the phones
 * subscribed to its UID.
 *
 * Configuration: WIFI_CONFIG keeps the network given (wifiSsid, wifiPassword) and answers 1;
 * WIFI_SEARCH answers the networks in visibleNetworks; ALARM_CONFIG keeps the motion alarm and
 * answers 1. A camera with refuseConfig set answers 2 to both.
 */
package standin;

import com.goolink.comm.CameraLink;
import com.goolink.comm.EyeRemoteCommand;
import com.goolink.comm.GooLinkPack;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.RgbToYuv420j;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CameraServer {
	public static final String HOST = "127.0.0.1";
	public static final int FPS = 5;
	public static final int KEY_INTERVAL = 5;
	public static final int PLAY_FRAMES = 10;
	// a camera readies its speaker before it grants talk; frames go on meanwhile
	public static final int TALK_MILLIS = 2 * 1000 / FPS;
	public static final int SUB_WIDTH = 320, SUB_HEIGHT = 240, MAIN_WIDTH = 640, MAIN_HEIGHT = 480;

	public static class Camera {
		public final String uid;
		public final String user;
		public final String password;
		public final int channels;
		final ServerSocket streams;
		final List<Socket> sessions = new CopyOnWriteArrayList<Socket>();
		// per channel: pan and tilt in degrees, zoom, focus and iris steps
		public final int[] pan, tilt, zoom, focus, iris;
		public volatile int videoMode = 7;
		public volatile long talkBytes, audioBytes;
		public volatile String wifiSsid, wifiPassword;
		public volatile boolean motionAlarm, refuseConfig;
		public volatile String[] visibleNetworks = { "HomeNet", "Neighbour" };
		// per channel: {start, stop, type}
		public final List<List<int[]>> recordings = new ArrayList<List<int[]>>();

		Camera(String uid, String user, String password, int channels) throws IOException {
			this.uid = uid;
			this.user = user;
			this.password = password;
			this.channels = channels;
			pan = new int[channels];
			tilt = new int[channels];
			zoom = new int[channels];
			focus = new int[channels];
			iris = new int[channels];
			Arrays.fill(zoom, 1);
			for (int i = 0; i < channels; i++) {
				recordings.add(new CopyOnWriteArrayList<int[]>());
			}
			streams = new ServerSocket();
			streams.bind(new InetSocketAddress(HOST, 0));
			Thread t = new Thread(this::accept, "camera " + uid);
			t.setDaemon(true);
			t.start();
		}

		public int port() {
			return streams.getLocalPort();
		}

		/** Raises an alarm through the cloud stand-in at host:port. */
		public void raiseAlarm(String cloud, int channel, String type) throws IOException {
			java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL("http://" + cloud + "/alarm.php?uid=" + uid
					+ "&chan=" + channel + "&type=" + java.net.URLEncoder.encode(type, "UTF-8")).openConnection();
			conn.getInputStream().close();
		}

		public void addRecording(int channel, int start, int stop, int type) {
			recordings.get(channel).add(new int[] { start, stop, type });
		}

		/** The picture of a channel as it is now. */
		public BufferedImage draw(int channel, int width, int height) {
			return draw(channel, width, height, null);
		}

		/** The picture of a channel, with a caption below when given. */
		public synchronized BufferedImage draw(int channel, int width, int height, String caption) {
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor(channel * 0.27f, 0.6f, 0.45f));
			g.fillRect(0, 0, width, height);
			g.setColor(Color.WHITE);
			int side = height / 12 * zoom[channel];
			int x = width / 2 + pan[channel] * width / 360 - side / 2;
			int y = height / 2 - tilt[channel] * height / 180 - side / 2;
			g.fillRect(x, y, side, side);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height / 16));
			int line = height / 14;
			g.drawString(uid, 8, line);
			g.drawString("CH" + (channel + 1) + "  MODE " + videoMode, 8, 2 * line);
			g.drawString("PAN " + pan[channel] + " TILT " + tilt[channel] + " ZOOM " + zoom[channel], 8, 3 * line);
			g.drawString("FOCUS " + focus[channel] + " IRIS " + iris[channel], 8, 4 * line);
			if (caption != null) {
				g.drawString(caption, 8, height - line);
			}
			g.dispose();
			return img;
		}

		synchronized void move(int channel, int code, int degrees) {
			int step = degrees == 0 ? 5 : degrees;
			if (code == EyeRemoteCommand.DirectLeft.code) {
				pan[channel] = Math.max(-180, pan[channel] - step);
			} else if (code == EyeRemoteCommand.DirectRight.code) {
				pan[channel] = Math.min(180, pan[channel] + step);
			} else if (code == EyeRemoteCommand.DirectUp.code) {
				tilt[channel] = Math.min(90, tilt[channel] + step);
			} else if (code == EyeRemoteCommand.DirectDown.code) {
				tilt[channel] = Math.max(-90, tilt[channel] - step);
			} else if (code == EyeRemoteCommand.ZoomIn.code) {
				zoom[channel] = Math.min(6, zoom[channel] + 1);
			} else if (code == EyeRemoteCommand.ZoomOut.code) {
				zoom[channel] = Math.max(1, zoom[channel] - 1);
			} else if (code == EyeRemoteCommand.FocusInc.code || code == EyeRemoteCommand.FocusDec.code) {
				focus[channel] += code == EyeRemoteCommand.FocusInc.code ? 1 : -1;
			} else if (code == EyeRemoteCommand.ApertureInc.code || code == EyeRemoteCommand.ApertureDec.code) {
				iris[channel] += code == EyeRemoteCommand.ApertureInc.code ? 1 : -1;
			}
		}

		private void accept() {
			while (!streams.isClosed()) {
				try {
					final Socket socket = streams.accept();
					sessions.add(socket);
					Thread t = new Thread(() -> new Session(this, socket).run(), "session " + uid);
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed
				}
			}
		}

		void close() throws IOException {
			streams.close();
			for (Socket s : sessions) {
				s.close();
			}
		}
	}

	/** One app's session with a camera. */
	static class Session {
		final Camera camera;
		final Socket socket;
		CameraLink link;
		volatile int channel = -1, stream = 1, moving;
		volatile boolean audio;

		Session(Camera camera, Socket socket) {
			this.camera = camera;
			this.socket = socket;
		}

		void run() {
			try {
				link = new CameraLink(socket);
				CameraLink.Message login = link.read();
				String[] userPass = new String(login.payload, "UTF-8").split("\n", 2);
				boolean ok = login.type == CameraLink.LOGIN && userPass.length == 2 && userPass[0].equals(camera.user)
						&& userPass[1].equals(camera.password);
				link.send(CameraLink.LOGIN_RSP, CameraLink.payload(6).put((byte) (ok ? 1 : 0)).put((byte) camera.channels)
						.putInt(camera.videoMode).array());
				if (!ok) {
					return;
				}
				while (true) {
					command(link.read());
				}
			} catch (Exception e) {
				// the session ended
			} finally {
				channel = -1;
				camera.sessions.remove(socket);
				try {
					socket.close();
				} catch (IOException e) {
					// closed
				}
			}
		}

		void command(CameraLink.Message m) throws IOException {
			ByteBuffer b = m.body();
			switch (m.type) {
			case CameraLink.STREAM:
				int ch = b.get();
				stream = b.get();
				if (ch >= 0 && ch < camera.channels && channel < 0) {
					channel = ch;
					Thread t = new Thread(this::stream, "stream " + camera.uid);
					t.setDaemon(true);
					t.start();
				}
				break;
			case CameraLink.PTZ:
				int code = b.getInt();
				int degrees = b.getInt();
				if (channel >= 0) {
					if (degrees == 0 && code != 0) {
						moving = code;
					} else {
						moving = 0;
						camera.move(channel, code, degrees);
					}
				}
				break;
			case CameraLink.AUDIO:
				audio = b.get() == 1;
				break;
			case CameraLink.TALK:
				try {
					Thread.sleep(TALK_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
				link.send(CameraLink.TALK_RSP, new byte[] { 1 });
				break;
			case CameraLink.TALK_DATA:
				camera.talkBytes += m.payload.length;
				break;
			case CameraLink.REPLAY_REQ:
				replay(b);
				break;
			case CameraLink.PLAY:
				int chan = b.get();
				int start = b.getInt(), stop = b.getInt();
				Thread p = new Thread(() -> play(chan, start, stop), "play " + camera.uid);
				p.setDaemon(true);
				p.start();
				break;
			case CameraLink.WIFI_CONFIG:
				if (!camera.refuseConfig) {
					String[] net = new String(m.payload, "UTF-8").split("\n", 2);
					camera.wifiSsid = net[0];
					camera.wifiPassword = net.length > 1 ? net[1] : "";
				}
				link.send(CameraLink.WIFI_RSP, CameraLink.payload(2).putShort((short) (camera.refuseConfig ? 2 : 1)).array());
				break;
			case CameraLink.WIFI_SEARCH:
				link.send(CameraLink.WIFI_LIST, String.join("\n", camera.visibleNetworks).getBytes("UTF-8"));
				break;
			case CameraLink.ALARM_CONFIG:
				if (!camera.refuseConfig) {
					camera.motionAlarm = b.get() == 1;
				}
				link.send(CameraLink.ALARM_RSP, CameraLink.payload(2).putShort((short) (camera.refuseConfig ? 2 : 1)).array());
				break;
			case CameraLink.MODE:
				camera.videoMode = b.getInt();
				link.send(CameraLink.MODE_RSP, CameraLink.payload(4).putInt(camera.videoMode).array());
				break;
			}
		}

		void replay(ByteBuffer req) throws IOException {
			req.position(16);
			req.order(java.nio.ByteOrder.BIG_ENDIAN);
			int chan = req.get(), streamIndex = req.get(), mask = req.get() & 0xff;
			req.get();
			int start = req.getInt(), stop = req.getInt();
			List<int[]> found = new ArrayList<int[]>();
			if (chan >= 0 && chan < camera.channels) {
				for (int[] r : camera.recordings.get(chan)) {
					if (r[1] > start && r[0] < stop && (r[2] & mask) != 0) {
						found.add(r);
					}
				}
			}
			found.sort((x, y) -> Integer.compare(x[0], y[0]));
			for (int i = 0; i < found.size(); i++) {
				int[] r = found.get(i);
				link.send(CameraLink.REPLAY_RSP, CameraLink.payload(32).put((byte) 1).put((byte) 0xc2).put((byte) 0).put(new byte[11])
						.putShort((short) 16).put((byte) chan).put((byte) streamIndex).putShort((short) found.size())
						.putShort((short) (i + 1)).put((byte) (i + 1 < found.size() ? 1 : 0)).put((byte) r[2]).putInt(r[0]).putInt(r[1])
						.array());
			}
			link.send(CameraLink.REPLAY_END, new byte[0]);
		}

		/** Encodes a picture and sends it as a VIDEO message of a channel. */
		void sendFrame(H264Encoder encoder, int chan, BufferedImage picture) throws IOException {
			VideoEncoder.EncodedFrame frame = encoder.encodeFrame(yuv(picture),
					ByteBuffer.allocate(picture.getWidth() * picture.getHeight() * 3));
			ByteBuffer data = frame.getData();
			link.send(CameraLink.VIDEO, CameraLink.payload(2 + data.remaining()).put((byte) chan)
					.put((byte) (frame.isKeyFrame() ? 1 : 0)).put(data).array());
		}

		void play(int chan, int start, int stop) {
			H264Encoder encoder = H264Encoder.createH264Encoder();
			encoder.setKeyInterval(KEY_INTERVAL);
			java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				for (int i = 0; i < PLAY_FRAMES && start + i < stop && !socket.isClosed(); i++) {
					String caption = "REC " + format.format(new java.util.Date((start + i) * 1000L));
					sendFrame(encoder, chan, camera.draw(chan, SUB_WIDTH, SUB_HEIGHT, caption));
					Thread.sleep(1000 / FPS);
				}
				link.send(CameraLink.PLAY_END, new byte[0]);
			} catch (Exception e) {
				// the session ended
			}
		}

		void stream() {
			H264Encoder encoder = H264Encoder.createH264Encoder();
			encoder.setKeyInterval(KEY_INTERVAL);
			int w = stream == 0 ? MAIN_WIDTH : SUB_WIDTH;
			int h = stream == 0 ? MAIN_HEIGHT : SUB_HEIGHT;
			double phase = 0;
			try {
				while (channel >= 0 && !socket.isClosed()) {
					long start = System.currentTimeMillis();
					if (moving != 0) {
						camera.move(channel, moving, 0);
					}
					sendFrame(encoder, channel, camera.draw(channel, w, h));
					if (audio) {
						ByteBuffer pcm = CameraLink.payload(CameraLink.AUDIO_RATE / FPS * 2);
						while (pcm.hasRemaining()) {
							pcm.putShort((short) (8000 * Math.sin(phase)));
							phase += 2 * Math.PI * (440 + 110 * channel) / CameraLink.AUDIO_RATE;
						}
						link.send(CameraLink.AUDIO_DATA, pcm.array());
						camera.audioBytes += pcm.capacity();
					}
					Thread.sleep(Math.max(1, 1000 / FPS - (System.currentTimeMillis() - start)));
				}
			} catch (Exception e) {
				// the session ended
			}
		}
	}

	/** A picture as the encoder takes it. */
	public static Picture yuv(BufferedImage img) {
		int w = img.getWidth(), h = img.getHeight();
		Picture rgb = Picture.create(w, h, ColorSpace.RGB);
		byte[] d = rgb.getPlaneData(0);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = img.getRGB(x, y);
				int i = 3 * (y * w + x);
				d[i] = (byte) (((p >> 16) & 255) - 128);
				d[i + 1] = (byte) (((p >> 8) & 255) - 128);
				d[i + 2] = (byte) ((p & 255) - 128);
			}
		}
		Picture yuv = Picture.create(w, h, ColorSpace.YUV420J);
		new RgbToYuv420j().transform(rgb, yuv);
		return yuv;
	}

	public final Map<String, Camera> cameras = new ConcurrentHashMap<String, Camera>();
	private final DatagramSocket search;
	private final Thread searcher;

	public CameraServer(int searchPort) throws IOException {
		search = new DatagramSocket(new InetSocketAddress(HOST, searchPort));
		searcher = new Thread(this::answerSearches, "camera search");
		searcher.setDaemon(true);
		searcher.start();
	}

	public static void main(String[] args) throws IOException {
		CameraServer server = new CameraServer(GooLinkPack.SEARCH_PORT);
		for (String arg : args) {
			String[] f = arg.split(":");
			Camera c = server.addCamera(f[0], f[1], f[2], Integer.parseInt(f[3]));
			int now = (int) (System.currentTimeMillis() / 1000);
			for (int ch = 0; ch < c.channels; ch++) {
				c.addRecording(ch, now - 3600, now - 3300, 1);
				c.addRecording(ch, now - 1800, now - 1740, 2);
			}
			System.out.println("camera " + c.uid + " on " + HOST + ":" + c.port());
		}
	}

	public Camera addCamera(String uid, String user, String password, int channels) throws IOException {
		Camera camera = new Camera(uid, user, password, channels);
		cameras.put(uid, camera);
		return camera;
	}

	/** Takes a camera away: it answers nothing more. */
	public void removeCamera(String uid) throws IOException {
		Camera camera = cameras.remove(uid);
		if (camera != null) {
			camera.close();
		}
	}

	/** Stops; the search port is free again when it returns. */
	public void stop() throws IOException {
		search.close();
		try {
			// the port is let go once the thread blocked in receive has left it
			searcher.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (String uid : cameras.keySet()) {
			removeCamera(uid);
		}
	}

	private void answerSearches() {
		byte[] buf = new byte[1024];
		while (!search.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				search.receive(packet);
				byte[] payload = GooLinkPack.anlyData(Arrays.copyOf(buf, packet.getLength()), GooLinkPack.CMD_SEARCH);
				String wanted = new String(payload).trim();
				for (Camera c : cameras.values()) {
					if (wanted.equals("0") || wanted.equals(c.uid)) {
						GooLinkPack._GooSearchDeviceResponse rsp = new GooLinkPack._GooSearchDeviceResponse();
						rsp.deviceId = Arrays.copyOf(c.uid.getBytes(), GooLinkPack.UID_SIZE);
						rsp.addr = Arrays.copyOf(HOST.getBytes(), GooLinkPack.ADDR_SIZE);
						rsp.bindport = c.port();
						byte[] answer = GooLinkPack.pack(GooLinkPack.CMD_SEARCH_RESPONSE, rsp.serialize());
						search.send(new DatagramPacket(answer, answer.length, packet.getAddress(), packet.getPort()));
					}
				}
			} catch (Exception e) {
				// not a search, or the socket closed
			}
		}
	}
}
