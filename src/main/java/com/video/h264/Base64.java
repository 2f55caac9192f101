/*
 * Encodes without line breaks; decodes with the MIME decoder, which skips characters outside the
 * alphabet.
 */
package com.video.h264;

/**
 * Base64 in the standard alphabet, on one line.
 */
public class Base64 {
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
