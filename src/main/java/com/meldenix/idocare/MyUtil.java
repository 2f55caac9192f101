/*
 * The methods are used in pairs. Short 0x1234 gives {0x12, 0x34}; ChangeByteOrder(b, 2) turns that
 * into {0x34, 0x12}; bytes2short reads it back as 0x1234.
 */
package com.meldenix.idocare;

/**
 * Byte conversions of the TLV records: xx2bytes give big-endian bytes, which the serializers turn
 * to little-endian with ChangeByteOrder; bytes2xx read little-endian bytes.
 */
public class MyUtil {
	public byte[] short2bytes(short s) {
		return new byte[] { (byte) (s >> 8), (byte) s };
	}

	public byte[] int2bytes(int n) {
		return new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n };
	}

	/** Reverses the first n bytes of b, in place, and returns b. */
	public byte[] ChangeByteOrder(byte[] b, int n) {
		// Swaps bytes from both ends toward the middle. An n of 0 or 1 changes nothing, and n must
		// not exceed b.length.
		for (int i = 0, j = n - 1; i < j; i++, j--) {
			byte t = b[i];
			b[i] = b[j];
			b[j] = t;
		}
		return b;
	}

	public short bytes2short(byte[] b) {
		return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
	}

	public int bytes2int(byte[] b) {
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}
}
