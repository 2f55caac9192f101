/*
 * Checks the camera search against a local CameraServer listening on the search port. It also
 * checks that anlyData returns a payload only from a well-formed packet of the command asked for.
 */
package com.goolink.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.Test;

import standin.CameraServer;

public class GooLinkPackTest {

	@Test
	public void theSearchFindsTheCameraNamedWithItsAddressAndPort() throws Exception {
		CameraServer cameras = new CameraServer(GooLinkPack.SEARCH_PORT);
		try {
			CameraServer.Camera door = cameras.addCamera("CAMUID0000000001", "admin", "pw", 1);
			cameras.addCamera("CAMUID0000000002", "admin", "pw", 1);
			Map<String, InetSocketAddress> one = GooLinkPack.search("CAMUID0000000001", 1000);
			assertEquals(1, one.size());
			assertEquals(new InetSocketAddress("127.0.0.1", door.port()), one.get("CAMUID0000000001"));
			// A search for "0" is answered by both cameras.
			assertEquals(2, GooLinkPack.search("0", 1000).size());
		} finally {
			cameras.stop();
		}
	}

	@Test
	public void onlyAPacketOfTheCommandAskedGivesItsPayload() throws Exception {
		byte[] request = GooLinkPack.GooSearchDeviceRequest("0");
		assertEquals("0", GooLinkPack.text(GooLinkPack.anlyData(request, GooLinkPack.CMD_SEARCH)));
		byte[] truncated = GooLinkPack.pack(GooLinkPack.CMD_SEARCH_RESPONSE, new byte[10]);
		truncated[4] = 100;
		// Each of these must throw IOException when read as a search answer: the app's own
		// request, two bytes, HTTP text, and an answer whose byte 4 is overwritten with 100.
		for (byte[] bad : new byte[][] { request, { 'G', 'L' }, "HTTP/1.1 200".getBytes(), truncated }) {
			try {
				GooLinkPack.anlyData(bad, GooLinkPack.CMD_SEARCH_RESPONSE);
				fail("taken as an answer: " + new String(bad));
			} catch (IOException expected) {
				// refused
			}
		}
	}
}
