/*
 * Tests that EyeDeviceManager writes cameras to the application's storage and that a fresh manager
 * reads them back. Each newManager call builds a separate instance rather than the singleton, and
 * a context must be set before loadStoreAll.
 */
package common.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EyeDeviceManagerTest {

	private static EyeDeviceManager newManager() {
		// A new instance rather than getInstance, so each call reads the store from scratch and
		// shows what was actually saved.
		EyeDeviceManager manager = new EyeDeviceManager();
		manager.setContext(RuntimeEnvironment.getApplication());
		manager.loadStoreAll();
		return manager;
	}

	@Test
	public void savedCamerasComeBackInANewManager() {
		EyeDeviceManager manager = newManager();
		EyeDeviceInfo door = manager.createDeviceInfo("door");
		door.setUID("UID0000000001");
		door.setUser("admin");
		door.setPassword("pw");
		door.setChanTotal((byte) 4);
		door.setDeviceInfo("|17||5,6");
		manager.saveStore("door");
		EyeDeviceInfo shared = manager.createDeviceInfo("<S1>door");
		shared.setHost("127.0.0.1");
		shared.setPort(8000);
		manager.saveStore("<S1>door");
		// createDeviceInfo with a name already held returns the same object.
		assertSame(door, manager.createDeviceInfo("door"));

		EyeDeviceManager reloaded = newManager();
		assertEquals(2, reloaded.size());
		EyeDeviceInfo back = reloaded.getDeviceInfo("door");
		assertEquals("UID0000000001", back.getUID());
		assertEquals("pw", back.getPassword());
		assertEquals(4, back.getChanTotal());
		assertEquals("|17||5,6", back.getDeviceInfo());
		// Status isn't stored, so a reloaded camera starts at -1.
		assertEquals(-1, back.getStatus());
		// findAllAtList keeps the order of saving, so the second camera saved is at index 1.
		assertEquals("<S1>door", reloaded.findAllAtList().get(1).getDeviceName());
		assertTrue(reloaded.findByUID("UID0000000001"));
		// The host and port match the stored "<S1>door". The lookup reports a match when the name
		// given is not that camera's own and false when it is.
		assertTrue(reloaded.isSameDevice(null, "x", "127.0.0.1", 8000));
		assertFalse(reloaded.isSameDevice("<S1>door", "<S1>door", "127.0.0.1", 8000));
		assertNull(reloaded.getDeviceInfo(null));
	}

	@Test
	public void removedCamerasStayGone() {
		EyeDeviceManager manager = newManager();
		manager.createDeviceInfo("a");
		manager.saveStore("a");
		manager.createDeviceInfo("b");
		manager.saveStore("b");
		manager.removeDeviceInfo("a");
		// Removing a name that isn't stored doesn't throw.
		manager.removeDeviceInfo("unknown");
		// A fresh manager sees one camera, so removal is written through to the store at once.
		assertEquals(1, newManager().size());

		manager.removeAll();
		// After removeAll the manager still counts as loaded, so it won't read the store back in.
		assertTrue(manager.isLoaded());
		assertEquals(0, manager.size());
		assertEquals(0, newManager().size());
	}

	@Test
	public void theTemporaryCameraIsNotStored() {
		EyeDeviceManager manager = newManager();
		EyeDeviceInfo tmp = new EyeDeviceInfo("tmp");
		manager.loadTmpWatch(tmp);
		// The temporary camera is listed and found by name, yet a fresh manager loads nothing, so
		// it never reached the store.
		manager.updataDeviceList();
		assertSame(tmp, manager.getDeviceInfo("tmp"));
		assertEquals(0, newManager().size());
	}
}
