/*
 * Runs the app from its launcher intent under Robolectric with native graphics, first as
 * LoadingActivity and then as LoginActivity. For each screen it prints the visible texts and saves
 * a PNG of the window. The test reports whether the loading screen finished and whether the
 * process was killed. It then removes the task that screen posted before the login screen is
 * built.
 */
package com.meldenix.idocare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start (README): runs the app in Robolectric from the launcher intent. LoadingActivity
 * closes, since the expiry date is past; then LoginActivity shows. Prints the screen shown and
 * its visible texts, and writes target/start/<screen>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The intent comes from the package manager's launch intent, so LoadingActivity is built
		// as the launcher would start it.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		show(loading);
		System.out.println("closed: " + loading.isFinishing() + ", process ended: " + ShadowProcess.wasKilled(Process.myPid()));
		// The ended process never runs the task LoadingActivity posted; here it is taken away.
		loading.H.removeCallbacks(loading.task);
		// LoginActivity is built directly, with no intent, rather than from anything
		// LoadingActivity started.
		show(Robolectric.buildActivity(LoginActivity.class).setup().get());
	}

	/**
	 * Prints the class name and the visible texts, then draws the decor view into a bitmap and
	 * writes it to target/start/<SimpleName>.png.
	 */
	private static void show(Activity activity) throws Exception {
		System.out.println("== " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
		// still gets a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start/" + activity.getClass().getSimpleName() + ".png");
		// Creates target/start on the first call so that FileOutputStream can open the file.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + png.getPath());
	}

	private static void printTexts(View view) {
		// isShown is false when the view or any ancestor is hidden, so a hidden group is skipped
		// together with all of its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText that has a hint prints the hint in square brackets, so blank input
			// fields still appear in the output; empty texts with no hint print nothing.
			String shown = text.getText().length() == 0 && text instanceof EditText && text.getHint() != null
					? "[" + text.getHint() + "]" : text.getText().toString();
			if (shown.length() > 0) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
