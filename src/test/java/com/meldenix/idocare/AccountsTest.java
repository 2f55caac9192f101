/*
 * Drives the account screens under Robolectric against a CloudServer that is started before and
 * stopped after each test. The tests cover sign-in, a refused password, registration, password
 * retrieval by mail, and sign-out. Each one fills the screen's fields, clicks its button and waits
 * on the background request with TestSupport.waitFor. It then checks the next screen, the alert
 * text, and the state of both server and app.
 */
package com.meldenix.idocare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.gooclinet.adapter.FriendManager;
import com.meldenix.hdivs.R;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.setting.EditorKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private CloudServer cloud;

	@Before
	public void setUp() throws Exception {
		// A fresh server per test, so each test adds its own accounts and devices.
		cloud = TestSupport.startCloud();
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	private LoginActivity signIn(String account, String password) {
		// setup runs the activity through to resumed, so its views exist; editText1 takes the
		// account and editText2 the password.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editText1)).setText(account);
		((EditText) login.findViewById(R.id.editText2)).setText(password);
		login.findViewById(R.id.button1).performClick();
		return login;
	}

	@Test
	public void signingInLandsOnTheMainScreenWithTheAccountsCameras() {
		CloudServer.Account ann = cloud.addAccount("ann@example.com", "secret1");
		CloudServer.Account bob = cloud.addAccount("bob@example.com", "secret2");
		// The first account owns one camera by UID with 4 channels and one by "host:port". It is
		// also shared the second account's yard camera, and the two accounts are friends.
		cloud.addDevice(ann, "CAMUID0000000001", "door", "admin", "pw1", "4");
		cloud.addDevice(ann, "127.0.0.1:8000", "gate", "admin", "pw2", "1");
		ann.shared.add(cloud.addDevice(bob, "CAMUID0000000002", "yard", "admin", "pw3", "1").id);
		cloud.befriend(ann, bob);

		// The phone id is stored before sign-in, so it can be compared with the token the server
		// later holds.
		String token = TestSupport.storePhoneId("phone1");
		LoginActivity login = signIn("ann@example.com", "secret1");
		// The login screen finishes once the server has answered.
		TestSupport.waitFor("sign-in", login::isFinishing);

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
		EyeDeviceManager devices = EyeDeviceManager.getInstance();
		EyeDeviceInfo door = devices.getDeviceInfo("door");
		assertEquals("CAMUID0000000001", door.getUID());
		assertEquals(4, door.getChanTotal());
		// The "host:port" value arrives split into host and port.
		assertEquals("127.0.0.1", devices.getDeviceInfo("gate").getHost());
		assertEquals(8000, devices.getDeviceInfo("gate").getPort());
		// A shared camera is listed under its record name with the <S1> prefix.
		assertEquals("CAMUID0000000002", devices.getDeviceInfo("<S1>yard").getUID());
		assertTrue(FriendManager.getInstance().isExist(bob.number));
		assertEquals(String.valueOf(ann.id), EditorKey.USERID);
		assertEquals(token, ann.token);
		// Push registration may complete after the screen changes, so it is waited for separately.
		TestSupport.waitFor("the phone's push registration", () -> cloud.phones.containsKey(token));
	}

	@Test
	public void aWrongPasswordIsRefused() {
		cloud.addAccount("ann@example.com", "secret1");
		LoginActivity login = signIn("ann@example.com", "wrong11");
		TestSupport.waitFor("the error", () -> TestSupport.alertMessage() != null);
		// The alert joins the failure title and the reason with a colon, and the login screen
		// stays open.
		assertEquals(login.getString(R.string.login_fail) + ":" + login.getString(R.string.id_password_err), TestSupport.alertMessage());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registeringMakesTheAccountAndCopiesIt() {
		RegisActivity reg = Robolectric.buildActivity(RegisActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.editText2)).setText("secret9");
		((EditText) reg.findViewById(R.id.editText3)).setText("secret9");
		((EditText) reg.findViewById(R.id.editText4)).setText("cat@example.com");
		reg.findViewById(R.id.button1).performClick();
		TestSupport.waitFor("the answer", () -> TestSupport.alertMessage() != null);
		// The server keeps the password as typed.
		assertEquals(reg.getString(R.string.login_with_email), TestSupport.alertMessage());
		assertEquals("secret9", cloud.accounts.values().iterator().next().password);

		// Confirming copies the mail address to the clipboard and closes the screen.
		TestSupport.latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the copy", reg::isFinishing);
		ClipboardManager clip = (ClipboardManager) reg.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("cat@example.com", clip.getText().toString());

		RegisActivity again = Robolectric.buildActivity(RegisActivity.class).setup().get();
		((EditText) again.findViewById(R.id.editText2)).setText("secret9");
		((EditText) again.findViewById(R.id.editText3)).setText("secret9");
		((EditText) again.findViewById(R.id.editText4)).setText("cat@example.com");
		again.findViewById(R.id.button1).performClick();
		// Registering the same address a second time is refused.
		TestSupport.waitFor("the refusal", () -> again.getString(R.string.mailbox_exist).equals(TestSupport.alertMessage()));
	}

	@Test
	public void aPasswordIsRetrievedByMail() {
		cloud.addAccount("ann@example.com", "secret1");
		GetPasswordActivity get = Robolectric.buildActivity(GetPasswordActivity.class).setup().get();
		EditText mail = (EditText) get.findViewById(R.id.editText4);
		mail.setText("ann@example.com");
		get.findViewById(R.id.button1).performClick();
		TestSupport.waitFor("the answer", () -> TestSupport.alertMessage() != null);
		assertEquals(get.getString(R.string.sendemail_succ), TestSupport.alertMessage());
		// The server records the address it was asked to mail.
		assertEquals("ann@example.com", cloud.resets.get(0));

		TestSupport.latestAlert().dismiss();
		mail.setText("nobody@example.com");
		get.findViewById(R.id.button1).performClick();
		TestSupport.waitFor("the refusal", () -> TestSupport.alertMessage() != null);
		// An unknown address gets the failure title and account_notexist, joined with a colon.
		assertEquals(get.getString(R.string.sendemail_fail) + ":" + get.getString(R.string.account_notexist), TestSupport.alertMessage());
	}

	@Test
	public void signingOutClosesTheScreensAndForgetsTheSession() {
		CloudServer.Account ann = cloud.addAccount("ann@example.com", "secret1");
		// The session is set up by hand, the way a signed-in phone holds it: a server token, the
		// stored LOGINID and the cached USERID.
		ann.token = "idocare/phone";
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sharefile", Context.MODE_PRIVATE);
		prefs.edit().putString(EditorKey.LOGINID, String.valueOf(ann.id)).commit();
		EditorKey.USERID = String.valueOf(ann.id);
		FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		NaviListActivity menu = Robolectric.buildActivity(NaviListActivity.class).setup().get();

		// layout6 opens the sign-out confirmation, and its positive button signs out.
		menu.findViewById(R.id.layout6).performClick();
		TestSupport.latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("sign-out", menu::isFinishing);

		Intent next = shadowOf(menu).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Sign-out leaves LOGINID as an empty string rather than removing it, and clears the token
		// on the server.
		assertEquals("", prefs.getString(EditorKey.LOGINID, null));
		assertEquals("", ann.token);
		// Other open screens, here the friend list, are closed as well.
		TestSupport.waitFor("the other screens to close", friends::isFinishing);
	}
}
