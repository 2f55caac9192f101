/*
 * Stand-in for the cameras, devices that can't be had here: one program serving several
 * cameras, each a UID with a user, a password and a channel count. Run it as
 *   java -cp target/classes:target/test-classes standin.CameraServer UID:user:password:channels ...
 * or start it in-process with new CameraServer(port) and addCamera.
 *
 * LAN search: it listens on UDP port 1500 of 127.0.0.1. A search is the GooLinkPack packet
 * CMD_SEARCH naming a UID, or "0" for every camera; each camera meant answers the sender with
 * CMD_SEARCH_RESPONSE: its UID, the address 127.0.0.1 and the TCP port of its stream side.
 */
package standin;

import com.goolink.comm.GooLinkPack;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CameraServer {
	public static final String HOST = "127.0.0.1";

	public static class Camera {
		public final String uid;
		public final String user;
		public final String password;
		public final int channels;
		final ServerSocket streams;

		Camera(String uid, String user, String password, int channels) throws IOException {
			this.uid = uid;
			this.user = user;
			this.password = password;
			this.channels = channels;
			streams = new ServerSocket();
			streams.bind(new InetSocketAddress(HOST, 0));
		}

		public int port() {
			return streams.getLocalPort();
		}
	}

	public final Map<String, Camera> cameras = new ConcurrentHashMap<String, Camera>();
	private final DatagramSocket search;

	public CameraServer(int searchPort) throws IOException {
		search = new DatagramSocket(null);
		search.setReuseAddress(true);
		search.bind(new InetSocketAddress(HOST, searchPort));
		Thread t = new Thread(this::answerSearches, "camera search");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws IOException {
		CameraServer server = new CameraServer(1500);
		for (String arg : args) {
			String[] f = arg.split(":");
			Camera c = server.addCamera(f[0], f[1], f[2], Integer.parseInt(f[3]));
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
			camera.streams.close();
		}
	}

	public void stop() throws IOException {
		search.close();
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
