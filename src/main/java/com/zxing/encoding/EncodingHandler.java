/*
 * Encodes text as a UTF-8 Data Matrix and paints it module by module into an ARGB bitmap with a
 * white margin.
 */
package com.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws codes for a camera to read.
 */
public class EncodingHandler {
	private static final int SIZE = 400;

	/** A Data Matrix of contents, black on white, about SIZE pixels wide. */
	public static Bitmap createDMImage(String contents) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new DataMatrixWriter().encode(contents, BarcodeFormat.DATA_MATRIX, 0, 0, hints);
		// Each module becomes scale pixels, at least 1. An 18x18 matrix gives 400/18 = 22, so the
		// bitmap is 18*22 + 2*22 = 440 pixels wide, with a margin one module wide.
		int scale = Math.max(1, SIZE / Math.max(matrix.getWidth(), matrix.getHeight()));
		int quiet = scale;
		int width = matrix.getWidth() * scale + 2 * quiet;
		int height = matrix.getHeight() * scale + 2 * quiet;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int mx = (x - quiet) / scale;
				int my = (y - quiet) / scale;
				// The x >= quiet and y >= quiet tests are needed because (x - quiet) / scale
				// truncates toward zero; without them, margin pixels just before the code would
				// map to row or column 0.
				boolean on = x >= quiet && y >= quiet && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
				pixels[y * width + x] = on ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
