/*
 * Robolectric tests of setting up a camera's Wi-Fi and of the help pages. onNetwork fakes the
 * phone's current network through ConnectivityManager and WifiManager shadows. configFromTheMenu
 * opens the setup screen chosen from the side menu's dialog. The Data Matrix tests decode the
 * shown bitmap with ZXing. The AP-mode tests switch the phone onto the camera's access point and
 * let a CameraServer on the search port answer the configuration.
 */
package com.meldenix.idocare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.AppConfig;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.goolink.comm.GooLinkPack;
import com.meldenix.hdivs.R;
import com.obvaLia.ConnectionChangeReceiver;
import com.ui.pack.MyScrollLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CameraServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiSetupAndHelpTest {
	/**
	 * The access point's name ends in the UID that the AP-mode tests give their camera.
	 */
	private static final String AP = "IPCAM-CAMUID0000000007";
	private WifiManager wifi;
	private CameraServer cameras;

	@Before
	public void setUp() throws Exception {
		AppConfig.isTmpWatch = false;
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		cameras = new CameraServer(GooLinkPack.SEARCH_PORT);
	}

	@After
	public void tearDown() throws Exception {
		cameras.stop();
	}

	private void onNetwork(String ssid) {
		TestSupport.wifiConnected();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// Masking with 0xff keeps the id between 0 and 255. A hash of -1 gives 255.
		shadowOf(info).setNetworkId(ssid.hashCode() & 0xff);
		shadowOf(wifi).setConnectionInfo(info);
	}

	/**
	 * Item 0 of the menu's dialog leads to ConfiWifiActivity and item 1 to DeviceConfigActivity.
	 */
	private Intent configFromTheMenu(int item) {
		NaviListActivity menu = Robolectric.buildActivity(NaviListActivity.class).setup().get();
		menu.findViewById(R.id.layout7).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(menu).getNextStartedActivity();
	}

	private static String decode(Bitmap bm) throws Exception {
		// One ARGB int per pixel, so a 200 by 200 code needs 40000 entries. If no code is found,
		// decode throws and the test fails.
		int[] pixels = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		return new DataMatrixReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), pixels)))).getText();
	}

	@Test
	public void theDataMatrixCarriesThePhonesNetworkAndPassword() throws Exception {
		onNetwork("HomeNet");
		Intent toCode = configFromTheMenu(0);
		ConfiWifiActivity page = Robolectric.buildActivity(ConfiWifiActivity.class, toCode).setup().get();
		assertEquals("HomeNet", ((TextView) page.findViewById(R.id.wifiname)).getText().toString());
		((EditText) page.findViewById(R.id.wifi_password)).setText("s3cret pass");
		// Pressing save builds the code from the SSID shown and the typed password, and also
		// starts the full-size BarCodeActivity read below.
		page.findViewById(R.id.save_dele).performClick();
		Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
		// The content is the SSID and the password joined by a newline, with the password's space
		// kept.
		assertEquals("HomeNet\ns3cret pass", decode(shown));

		Intent full = shadowOf(page).getNextStartedActivity();
		BarCodeActivity code = Robolectric.buildActivity(BarCodeActivity.class, full).setup().get();
		Bitmap big = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.image_view_barcode)).getDrawable()).getBitmap();
		assertEquals("HomeNet\ns3cret pass", decode(big));
	}

	@Test
	public void offWifiTheSetupOffersTheNetworkSettings() {
		// No onNetwork call here, so the phone has no Wi-Fi and the page asks to open the
		// settings.
		Intent toCode = configFromTheMenu(0);
		ConfiWifiActivity page = Robolectric.buildActivity(ConfiWifiActivity.class, toCode).setup().get();
		assertEquals(page.getString(R.string.not_con_wifi), TestSupport.alertMessage());
		TestSupport.confirm();
		assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
	}

	private DeviceConfigActivity apMode(CameraServer.Camera camera) {
		onNetwork("HomeNet");
		ScanResult found = new ScanResult();
		found.SSID = AP;
		List<ScanResult> results = new ArrayList<ScanResult>();
		results.add(found);
		// The scan finds exactly one network, the camera's access point, so item 0 of the list
		// dialog is that network.
		shadowOf(wifi).setScanResults(results);
		new ConnectionChangeReceiver().getAddress(RuntimeEnvironment.getApplication());
		DeviceConfigActivity setup = Robolectric.buildActivity(DeviceConfigActivity.class, configFromTheMenu(1)).setup().get();
		TestSupport.waitFor("the camera's access point", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The phone now reports the camera's network. The scan broadcast makes the screen check
		// again and show the configure button.
		onNetwork(AP);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		View configure = setup.findViewById(R.id.button_config);
		TestSupport.waitFor("the phone on the camera's access point", () -> configure.getVisibility() == View.VISIBLE);
		configure.performClick();
		// The dialog that asks for the home network's password appears after the configure button
		// is pressed.
		TestSupport.waitFor("the network dialog", () -> TestSupport.latestAlert() != null);
		((EditText) TestSupport.latestAlert().findViewById(R.id.set_wifi_passworld)).setText("home pass");
		TestSupport.confirm();
		return setup;
	}

	@Test
	public void apModeGivesTheCameraTheHomeNetworkAndAddsIt() throws Exception {
		CameraServer.Camera camera = cameras.addCamera("CAMUID0000000007", "admin", "1234", 1);
		DeviceConfigActivity setup = apMode(camera);
		TestSupport.waitFor("the camera configured", () -> TestSupport.alertMessage() != null
				&& TestSupport.alertMessage().equals(setup.getString(R.string.add_device_tip)));
		// The camera server records what it was told, which proves the home SSID and password
		// reached the camera.
		assertEquals("HomeNet", camera.wifiSsid);
		assertEquals("home pass", camera.wifiPassword);
		TestSupport.confirm();
		Intent toAdd = shadowOf(setup).getNextStartedActivity();
		assertEquals(GooLinkAdd.class.getName(), toAdd.getComponent().getClassName());
		GooLinkAdd add = Robolectric.buildActivity(GooLinkAdd.class, toAdd).setup().get();
		// The add page opens with the configured camera's UID filled in.
		assertEquals("CAMUID0000000007", ((EditText) add.findViewById(R.id.set_uid)).getText().toString());
	}

	@Test
	public void aCameraThatRefusesIsReported() throws Exception {
		CameraServer.Camera camera = cameras.addCamera("CAMUID0000000007", "admin", "1234", 1);
		// The camera refuses the configuration, so the app shows the failure message with the
		// error code the test expects.
		camera.refuseConfig = true;
		DeviceConfigActivity setup = apMode(camera);
		TestSupport.waitFor("the failure", () -> TestSupport.alertMessage() != null
				&& TestSupport.alertMessage().equals(setup.getString(R.string.device_config_fail) + "-ErrorCode:2"));
		// The camera was never given a network.
		assertEquals(null, camera.wifiSsid);
	}

	@Test
	public void withNoCameraAccessPointTheSearchSaysSo() {
		// The phone is on Wi-Fi but no access point is in the scan, so the search runs until it
		// gives up. That takes longer than the 15000 ms default, hence the 30000 ms wait.
		onNetwork("HomeNet");
		DeviceConfigActivity setup = Robolectric.buildActivity(DeviceConfigActivity.class, configFromTheMenu(1)).setup().get();
		TextView title = (TextView) setup.findViewById(R.id.text1);
		TestSupport.waitFor("the search to give up", 30000, () -> setup.getString(R.string.not_find_device).equals(title.getText().toString()));
	}

	@Test
	public void theHelpPagesMoveOnASwipeAndClose() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		MyScrollLayout pages = (MyScrollLayout) help.findViewById(R.id.ScrollLayout);
		// The width is set because setup() has run layout.
		int width = pages.getWidth();
		long t = android.os.SystemClock.uptimeMillis();
		// A leftward drag from 80 % to 20 % of the width over 100 ms. At a width of 480 the
		// touches land at x 384, 240 and 96, which moves the pages to screen 1.
		pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, width * 0.8f, 100, 0));
		pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, width * 0.5f, 100, 0));
		pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, width * 0.2f, 100, 0));
		assertEquals(1, pages.getCurrentScreen());
		help.findViewById(R.id.close_image2).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void helpFromTheSideMenuReturnsTheMainScreen() {
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		main.findViewById(R.id.details_Layout).performClick();
		// A visible shadow_layout shows the side menu is open. Pressing layout4, the help item,
		// must close it again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.shadow_layout).getVisibility());
		// The side menu is NaviListActivity's window, whose ids are looked up from its own root.
		View menu = ((android.view.ViewGroup) main.findViewById(R.id.right_menu)).getChildAt(0);
		menu.findViewById(R.id.layout4).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.shadow_layout).getVisibility());
	}
}
