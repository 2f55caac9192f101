/*
 * Builds and reads the UDP packets of the LAN camera search and runs the search itself. pack and
 * header frame a payload. anlyData checks a packet's frame and returns its payload. search sends
 * one request and collects the answers until its time runs out, deserializing each with
 * _GooSearchDeviceResponse. Answers are returned by UID with their stream address.
 */
package com.goolink.comm;

import com.video.h264.GlobalUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Packets of the LAN search: 'G' 'L', the command and the payload length (little-endian
 * shorts), then the payload. A search (CMD_SEARCH) names one UID, or "0" for every camera; each
 * camera meant answers CMD_SEARCH_RESPONSE with a _GooSearchDeviceResponse.
 */
public class GooLinkPack {
	/**
	 * The command of a search request and the command of its answer.
	 */
	public static final short CMD_SEARCH = (short) 0xA007;
	public static final short CMD_SEARCH_RESPONSE = (short) 0xA008;
	/**
	 * The header holds 'G', 'L', the command (2 bytes) and the length (2 bytes).
	 */
	public static final int HEAD_SIZE = 6;
	public static final int UID_SIZE = 64;
	public static final int ADDR_SIZE = 16;
	public static final int SEARCH_PORT = 1500;

	public static byte[] pack(short cmd, byte[] payload) {
		return header(cmd, payload.length).put(payload).array();
	}

	private static ByteBuffer header(short cmd, int length) {
		// The buffer is sized for the header plus the payload, so putting the payload fills it
		// exactly. A search request, with a 64-byte UID, is 70 bytes: 'G' 'L' 07 A0 40 00 and then
		// the UID.
		return ByteBuffer.allocate(HEAD_SIZE + length).order(ByteOrder.LITTLE_ENDIAN).put((byte) 'G').put((byte) 'L')
				.putShort(cmd).putShort((short) length);
	}

	public static byte[] GooSearchDeviceRequest(String uid) {
		// The UID bytes are padded with NULs, or cut, to exactly 64.
		return pack(CMD_SEARCH, Arrays.copyOf(uid.getBytes(), UID_SIZE));
	}

	/** The payload of a packet of command cmd. */
	public static byte[] anlyData(byte[] packet, short cmd) throws IOException {
		ByteBuffer buf = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
		// The length check comes first, so a short packet never reaches the reads. The command is
		// compared as a short, so 0xA008 matches its negative signed value.
		if (packet.length < HEAD_SIZE || buf.get() != 'G' || buf.get() != 'L' || buf.getShort() != cmd) {
			throw new IOException("not a packet of command " + (cmd & 0xffff));
		}
		// The length is read unsigned. Bytes past the payload are ignored.
		int length = buf.getShort() & 0xffff;
		if (HEAD_SIZE + length > packet.length) {
			throw new IOException("short packet");
		}
		return Arrays.copyOfRange(packet, HEAD_SIZE, HEAD_SIZE + length);
	}

	/**
	 * Searches the LAN for one UID, or "0" for every camera: the request goes to the search
	 * addresses of GlobalUtil on port SEARCH_PORT, and each camera that answers within millis is
	 * given by UID with the address of its stream side.
	 */
	public static Map<String, InetSocketAddress> search(String uid, int millis) {
		Map<String, InetSocketAddress> found = new LinkedHashMap<String, InetSocketAddress>();
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// Broadcast must be enabled before a packet can go to the broadcast address.
			socket.setBroadcast(true);
			byte[] request = GooSearchDeviceRequest(uid);
			// The same camera may answer both addresses. Because of the map, it then appears once,
			// with the later address and its first place in the order.
			for (String addr : new String[] { GlobalUtil.searchMulticastAddr, GlobalUtil.searchBroadcastAddr }) {
				socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(addr), SEARCH_PORT));
			}
			// The deadline covers the whole wait. Each receive waits only for the time left, and
			// at least 1 ms, because a timeout of 0 would mean waiting forever.
			long end = System.currentTimeMillis() + millis;
			// An answer is 6 + 84 = 90 bytes, well within this buffer.
			byte[] buf = new byte[1024];
			while (System.currentTimeMillis() < end) {
				socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					// A timeout means the deadline has passed, so the wait ends.
					break;
				}
				try {
					_GooSearchDeviceResponse rsp = _GooSearchDeviceResponse.deserialize(
							anlyData(Arrays.copyOf(buf, packet.getLength()), CMD_SEARCH_RESPONSE), 0);
					found.put(text(rsp.deviceId), new InetSocketAddress(text(rsp.addr), rsp.bindport));
				} catch (Exception e) {
					// not an answer to the search
				}
			}
		} catch (IOException e) {
			// no network: nothing found
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return found;
	}

	/** A NUL-padded field as text. */
	public static String text(byte[] field) {
		// The bytes are read in the platform's default charset and cut at the first NUL. A field
		// without one is kept whole.
		String s = new String(field);
		int end = s.indexOf(0);
		return end < 0 ? s : s.substring(0, end);
	}

	public static class _GooSearchDeviceResponse {
		/**
		 * 64 + 16 + 4 = 84 bytes: UID, address text and port.
		 */
		public static final int SIZE = UID_SIZE + ADDR_SIZE + 4;
		public byte[] deviceId = new byte[UID_SIZE];
		public byte[] addr = new byte[ADDR_SIZE];
		public int bindport;

		public static _GooSearchDeviceResponse deserialize(byte[] payload, int offset) {
			// Exactly SIZE bytes from offset must exist, or wrap throws.
			ByteBuffer buf = ByteBuffer.wrap(payload, offset, SIZE).order(ByteOrder.LITTLE_ENDIAN);
			_GooSearchDeviceResponse rsp = new _GooSearchDeviceResponse();
			buf.get(rsp.deviceId).get(rsp.addr);
			rsp.bindport = buf.getInt();
			return rsp;
		}

		public byte[] serialize() {
			// This is the reverse of deserialize. deviceId and addr must be 64 and 16 bytes so the
			// layout matches.
			return ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN).put(deviceId).put(addr).putInt(bindport).array();
		}
	}
}
