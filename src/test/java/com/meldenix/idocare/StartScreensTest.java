/*
 * Robolectric tests of the two first screens. The launcher entry must resolve to LoadingActivity,
 * which closes and kills its process past the expiry date. The login screen must show its fields
 * and buttons. Each activity is built through setup(), so create, start and resume have all run
 * before any assertion.
 */
package com.meldenix.idocare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meldenix.hdivs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

	@Test
	public void theLauncherStartEndsPastTheExpiryDate() {
		// The intent comes from the package manager, so the manifest's launcher entry is tested.
		// If there is no entry, launcher is null and the next line throws.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		assertTrue(loading.isFinishing());
		// ShadowProcess only records the kill rather than ending the JVM, so the test can check
		// that LoadingActivity killed its own pid.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The first-run date is stored only before the expiry date.
		assertEquals("", loading.getSharedPreferences("shareFile", Context.MODE_PRIVATE).getString("time", ""));
	}

	@Test
	public void theLoginScreenAsksForAccountAndPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText account = (EditText) login.findViewById(R.id.editText1);
		EditText password = (EditText) login.findViewById(R.id.editText2);
		assertTrue(account.isShown());
		assertTrue(password.isShown());
		// Hints and labels are compared with the same resource strings the layout reads, so the
		// test holds under whichever locale Robolectric runs.
		assertEquals(login.getString(R.string.account), account.getHint().toString());
		assertEquals(login.getString(R.string.login), ((Button) login.findViewById(R.id.button1)).getText().toString());
		assertEquals(login.getString(R.string.register), ((Button) login.findViewById(R.id.button3)).getText().toString());
		assertEquals(login.getString(R.string.forget_password), ((Button) login.findViewById(R.id.button2)).getText().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.button_tmp_watch).getVisibility());
		// Unlike LoadingActivity, the login screen must still be open after setup.
		assertFalse(login.isFinishing());
	}
}
