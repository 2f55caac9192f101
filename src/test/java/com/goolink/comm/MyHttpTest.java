/*
 * Checks MyHttp's string helpers under Robolectric: the reversible encryption of values, the
 * parsing of JSON answers, splitting, and input checks that return 0, -1 or -2.
 */
package com.goolink.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyHttpTest {

	@Test
	public void encryptedValuesRoundTripAndFitInJsonAndPaths() {
		// Quotes, slashes, URL and separator characters and non-ASCII text must survive the round
		// trip. The output is lowercase hex, so it needs no escaping in JSON or paths.
		String plain = "a\"b\\c/d+e=f&g?h#i 中文|;";
		String enc = MyHttp.encryption(plain);
		assertTrue(enc.matches("[0-9a-f]+"));
		assertEquals(plain, MyHttp.decryption(enc));
		assertEquals("", MyHttp.encryption(""));
		// A value that is not hex, such as "zz", decrypts to null, while the other key still gets
		// its value.
		assertArrayEquals(new String[] { plain, null },
				MyHttp.parseJSONDecryption("{\"re\":\"" + enc + "\",\"ud\":\"zz\"}", new String[] { "re", "ud" }));
	}

	@Test
	public void badAnswersGiveNullsOfTheKeysLength() {
		String[] keys = { "re", "ud", "dlist" };
		assertArrayEquals(new String[3], MyHttp.parseJSONDecryption(null, keys));
		assertArrayEquals(new String[3], MyHttp.parseJSONDecryption("", keys));
		assertArrayEquals(new String[3], MyHttp.parseJSONDecryption("<html>502</html>", keys));
		// An answer that lacks keys and whose one value is odd-length hex also gives all nulls.
		assertArrayEquals(new String[3], MyHttp.parseJSONDecryption("{\"re\":\"abc\"}", keys));
	}

	@Test
	public void splitKeepsEmptyAndTrailingTokens() {
		// Unlike String.split, this keeps empty and trailing tokens, and "" gives one empty token.
		assertArrayEquals(new String[] { "a", "b", "" }, MyHttp.split("a;b;", ";"));
		assertArrayEquals(new String[] { "" }, MyHttp.split("", ";"));
		assertArrayEquals(new String[] { "", "5", "", "" }, MyHttp.split("|5||", "|"));
		assertNull(MyHttp.split(null, ";"));
	}

	@Test
	public void verificationsGiveTheCodesTheirCallersShow() {
		assertEquals(0, MyHttp.mailBoxVerification("ann@example.com"));
		assertEquals(-1, MyHttp.mailBoxVerification(""));
		assertEquals(-2, MyHttp.mailBoxVerification("ann@example"));

		int[] fiveToTwenty = { 5, 20 };
		assertEquals(0, MyHttp.spaceVerification("secret", fiveToTwenty));
		assertEquals(-1, MyHttp.spaceVerification("sec ret", fiveToTwenty));
		// Here -1 means the text contains a space, and -2 means its length is outside 5 to 20.
		assertEquals(-2, MyHttp.spaceVerification("abc", fiveToTwenty));

		int[] oneToTwenty = { 1, 20 };
		assertEquals(0, MyHttp.symbolsVerification("Front_door-1", oneToTwenty));
		assertEquals(-1, MyHttp.symbolsVerification("door#1", oneToTwenty));
		// -1 marks a refused character such as #, and -2 a length below the minimum of 1.
		assertEquals(-2, MyHttp.symbolsVerification("", oneToTwenty));

		int[] sevenToThirty = { 7, 30 };
		assertEquals(0, MyHttp.symbolsVerification_ip("192.168.1.10", sevenToThirty));
		assertEquals(0, MyHttp.symbolsVerification_ip("cam.example.com", sevenToThirty));
		assertEquals(-1, MyHttp.symbolsVerification_ip("10.0.0.1/24", sevenToThirty));
		// A slash gives -1; "1.1.1" has 5 characters, under the minimum of 7, so it gives -2.
		assertEquals(-2, MyHttp.symbolsVerification_ip("1.1.1", sevenToThirty));

		assertEquals(0, MyHttp.portVerification("8000"));
		assertEquals(-1, MyHttp.portVerification(""));
		assertEquals(-2, MyHttp.portVerification("80a"));

		assertEquals(0, MyHttp.accountVerification("1000000001"));
		assertEquals(-1, MyHttp.accountVerification("100"));
		// A too-short number gives -1, and a non-digit gives -2.
		assertEquals(-2, MyHttp.accountVerification("10000000x1"));
	}
}
