/*
 * Tests the QR scanner used by the add-camera screen. GooLinkAdd in add mode 1 starts
 * CaptureActivity for a result, the test feeds preview frames straight to onPreviewFrame, and the
 * scanner's result is handed back through the shadow. A decoded code fills the UID field, while
 * leaving without one keeps the field empty.
 */
package com.meldenix.idocare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meldenix.hdivs.R;
import com.zxing.activity.CaptureActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
	private static final int SIZE = 240;

	/** An NV21 preview frame: grey, with the QR code of text drawn when text is given. */
	private static byte[] frame(String text) throws Exception {
		// NV21 holds a full-size luma plane followed by interleaved chroma at half that size, so
		// 240 × 240 × 3 / 2 = 86400 bytes.
		byte[] nv21 = new byte[SIZE * SIZE * 3 / 2];
		// 128 everywhere gives mid-grey luma and neutral chroma, a frame with nothing to find.
		Arrays.fill(nv21, (byte) 128);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			for (int y = 0; y < 200; y++) {
				for (int x = 0; x < 200; x++) {
					// The code is written to the luma plane only, with a 20-pixel margin: 20 + 200
					// = 220 fits inside 240. Dark modules are 0 and light ones 255.
					nv21[(y + 20) * SIZE + x + 20] = (byte) (code.get(x, y) ? 0 : 255);
				}
			}
		}
		return nv21;
	}

	@Test
	public void aScannedCodeFillsTheUidOfTheAddScreen() throws Exception {
		GooLinkAdd add = Robolectric.buildActivity(GooLinkAdd.class,
				new Intent().putExtra("comefrom", 0).putExtra("gengxin", false).putExtra("addMode", 1)).setup().get();
		ShadowActivity.IntentForResult toScan = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), toScan.intent.getComponent().getClassName());

		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, toScan.intent).setup().get();
		Camera camera = Camera.open();
		Camera.Parameters p = camera.getParameters();
		// The preview size tells the scanner how to read the frame, so it must equal SIZE.
		p.setPreviewSize(SIZE, SIZE);
		camera.setParameters(p);
		// A plain frame leaves the scanner open.
		scan.onPreviewFrame(frame(null), camera);
		assertFalse(scan.isFinishing());
		scan.onPreviewFrame(frame("CAMUID0000000009"), camera);
		assertTrue(scan.isFinishing());
		// A decoded code finishes the scanner with result code 1.
		assertEquals(1, shadowOf(scan).getResultCode());

		// The scanner's own result code and intent are delivered to GooLinkAdd as if returned by
		// the system.
		shadowOf(add).receiveResult(toScan.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals("CAMUID0000000009", ((EditText) add.findViewById(R.id.set_uid)).getText().toString());
	}

	@Test
	public void backFromTheScannerLeavesTheUidAlone() {
		GooLinkAdd add = Robolectric.buildActivity(GooLinkAdd.class,
				new Intent().putExtra("comefrom", 0).putExtra("gengxin", false).putExtra("addMode", 1)).setup().get();
		ShadowActivity.IntentForResult toScan = shadowOf(add).getNextStartedActivityForResult();
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, toScan.intent).setup().get();
		scan.findViewById(R.id.buttonGoBack).performClick();
		assertTrue(scan.isFinishing());
		shadowOf(add).receiveResult(toScan.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		// Backing out returns no UID, so the field stays an empty string.
		assertEquals("", ((EditText) add.findViewById(R.id.set_uid)).getText().toString());
	}
}
