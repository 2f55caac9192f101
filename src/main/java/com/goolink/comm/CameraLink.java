/*
 * Carries a session with one camera over TCP. open finds the address and connects, and login must
 * come next. After that, send and read exchange framed messages. send is synchronized so that the
 * header and payload of one message are never split by another sender. read is not, so only one
 * thread should read a link. close ends the socket and with it any read blocked on it.
 */
package com.goolink.comm;

import common.device.EyeDeviceInfo;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A session with a camera over TCP: each message is its type (2 bytes) and its payload length
 * (4 bytes), little-endian, then the payload. A camera by UID is found with the LAN search,
 * one by host and port directly. The session begins with LOGIN (user "\n" password, UTF-8),
 * which the camera answers with LOGIN_RSP: ok (1 byte), its channel count (1 byte) and its video
 * mode (4 bytes).
 *
 * To the camera: STREAM (channel, 0 main or 1 sub: 1 byte each) starts its video, then AUDIO
 * when asked; PTZ (command code of EyeRemoteCommand, degrees: 4 bytes each; degrees 0 moves
 * until the command STOP); AUDIO (1 on, 0 off); TALK (1 on, 0 off), answered by TALK_RSP (1
 * byte: 1 granted); TALK_DATA (PCM); MODE (4 bytes), answered by MODE_RSP (the mode kept);
 * REPLAY_REQ (an RCFG_REPLAY_REQ_t), answered by one REPLAY_RSP (an RCFG_REPLAY_RSP_t) a
 * recording found, none when there is none, then REPLAY_END; PLAY (channel 1 byte, start and
 * stop in seconds 4 bytes each) plays a recording, ended by PLAY_END; WIFI_CONFIG (ssid "\n"
 * password), answered by WIFI_RSP (2 bytes); WIFI_SEARCH, answered by WIFI_LIST (ssids, "\n"
 * between); ALARM_CONFIG (mode 1 byte), answered by ALARM_RSP (2 bytes: 1 done).
 *
 * From the camera: VIDEO (channel 1 byte, key frame 1 byte, then an H.264 access unit in Annex
 * B, its SPS and PPS before each key frame) and AUDIO_DATA (16-bit PCM, mono, AUDIO_RATE Hz).
 */
public class CameraLink implements Closeable {
	/**
	 * The type numbers both sides must agree on. Numbers 22 to 29 are unused.
	 */
	public static final int LOGIN = 1, LOGIN_RSP = 2, STREAM = 3, PTZ = 4, AUDIO = 5, TALK = 6, TALK_RSP = 7,
			TALK_DATA = 8, MODE = 9, MODE_RSP = 10, REPLAY_REQ = 11, REPLAY_RSP = 12, REPLAY_END = 13, PLAY = 14,
			PLAY_END = 15, WIFI_CONFIG = 16, WIFI_RSP = 17, WIFI_SEARCH = 18, WIFI_LIST = 19, ALARM_CONFIG = 20,
			ALARM_RSP = 21, VIDEO = 30, AUDIO_DATA = 31;
	public static final int AUDIO_RATE = 8000;
	/**
	 * This limit applies only to connecting. Reads wait forever unless setTimeout sets a limit.
	 */
	public static final int CONNECT_MILLIS = 3000;

	public static class Message {
		public final int type;
		public final byte[] payload;

		Message(int type, byte[] payload) {
			this.type = type;
			this.payload = payload;
		}

		/** The payload to read, little-endian. */
		public ByteBuffer body() {
			// Each call wraps the payload anew with its position at 0, so every caller reads from
			// the start.
			return ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
		}
	}

	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;

	public CameraLink(Socket socket) throws IOException {
		this.socket = socket;
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	/** Connects to the camera: by its UID through the LAN search, else to its host and port. */
	public static CameraLink open(EyeDeviceInfo device) throws IOException {
		InetSocketAddress address;
		// An empty UID means the camera is reached by host and port. Otherwise the found map is
		// keyed by the UID each camera reports, so the camera must report exactly this text.
		if (device.getUID().length() > 0) {
			address = GooLinkPack.search(device.getUID(), UpdataStatus.SEARCH_MILLIS).get(device.getUID());
			if (address == null) {
				throw new IOException("camera " + device.getUID() + " not found");
			}
		} else {
			address = new InetSocketAddress(device.getHost(), device.getPort());
		}
		Socket socket = new Socket();
		// Connecting gives up after CONNECT_MILLIS with an IOException.
		socket.connect(address, CONNECT_MILLIS);
		return new CameraLink(socket);
	}

	/** Logs in; returns the channel count and the video mode, or throws when the camera refuses. */
	public int[] login(String user, String password) throws IOException {
		send(LOGIN, (user + "\n" + password).getBytes("UTF-8"));
		Message rsp = read();
		ByteBuffer b = rsp.body();
		// A first message of another type, or an ok byte other than 1, counts as a refusal.
		if (rsp.type != LOGIN_RSP || b.get() != 1) {
			throw new IOException("login refused");
		}
		// The channel count is read unsigned, from 0 to 255. For example, the payload 01 04 02 00
		// 00 00 gives {4, 2}.
		return new int[] { b.get() & 0xff, b.getInt() };
	}

	/**
	 * Gives a little-endian buffer of the given size. Callers fill it and take its array.
	 */
	public static ByteBuffer payload(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	public synchronized void send(int type, byte[] payload) throws IOException {
		// The header is 6 bytes. For example, type 3 with a 2-byte payload sends 03 00 02 00 00 00
		// and then the payload. One flush follows both writes.
		out.write(payload(6).putShort((short) type).putInt(payload.length).array());
		out.write(payload);
		out.flush();
	}

	public Message read() throws IOException {
		byte[] head = new byte[6];
		in.readFully(head);
		ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
		// The type is read unsigned, as it was sent.
		int type = h.getShort() & 0xffff;
		byte[] body = new byte[h.getInt()];
		// readFully waits for the whole payload. It throws EOFException when the camera closes the
		// stream first, and SocketTimeoutException when a timeout is set and runs out.
		in.readFully(body);
		return new Message(type, body);
	}

	public void setTimeout(int millis) throws IOException {
		// The limit applies to each read on its own, not to a whole exchange.
		socket.setSoTimeout(millis);
	}

	@Override
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closed already
		}
	}
}
