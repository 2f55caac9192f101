/*
 * Plain JUnit tests with no Android runtime. RC4Test.RC4 must produce the expected hex for a fixed
 * key and text and undo itself, and the app's Base64 must round-trip 200 bytes with no line
 * breaks.
 */
package common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.video.h264.Base64;

import org.junit.Test;

public class CipherTest {

	@Test
	public void rc4IsItsOwnInverseAndMatchesTheKnownVector() {
		byte[] plain = "Plaintext".getBytes();
		// Applying RC4 with the same key again restores the input, since the keystream is XORed in
		// both directions.
		byte[] cipher = RC4Test.RC4(plain, "Key");
		assertEquals("bbf316e8d940af0ad3", hex(cipher));
		assertArrayEquals(plain, RC4Test.RC4(cipher, "Key"));
	}

	@Test
	public void base64RoundTripsOnOneLine() {
		byte[] data = new byte[200];
		for (int i = 0; i < data.length; i++) {
			// i * 7 wraps modulo 256 in the byte cast, so i = 37 gives 259, stored as 3. This
			// covers every high-bit value.
			data[i] = (byte) (i * 7);
		}
		String text = new String(Base64.encode(data));
		// 200 bytes encode to 268 characters, so an encoder wrapping lines at 76 would insert
		// breaks here.
		assertFalse(text.contains("\n"));
		assertArrayEquals(data, Base64.decode(text.getBytes()));
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Formatter treats a negative Byte with %x as its unsigned value, so -69 prints as
			// "bb", always two digits.
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}
}
