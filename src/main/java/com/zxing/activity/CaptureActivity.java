/*
 * Opens the camera when the preview surface appears and hands each preview frame to a QR reader.
 * The activity finishes with the decoded text as soon as one frame decodes. The camera is released
 * when the surface goes away, so leaving the screen frees it.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meldenix.hdivs.R;

/**
 * Reads a camera's QR code through the phone's camera and returns its text, the camera's UID,
 * as the extra "UID" with result code 1. Back returns nothing.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static final int RESULT_UID = 1;
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		findViewById(R.id.buttonGoBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure, such as no camera or one already in use, leaves camera null, so nothing
			// is previewed or decoded.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			camera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is removed before the camera stops, so no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Looks for a QR code in each preview frame, an NV21 picture whose first plane is its luminance. */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			// The whole frame is the crop, unmirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			// decode throws when it finds no code, so only a frame that decodes reaches setResult
			// and finish.
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			setResult(RESULT_UID, new Intent().putExtra("UID", result.getText()));
			finish();
		} catch (Exception e) {
			// no code in this frame
		}
	}
}
