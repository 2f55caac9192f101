/*
 * Checks ALARMDBHelper end to end on the Robolectric application's database: two notices are
 * inserted, counted as unread, listed, one is marked read, then deleted one at a time and all
 * together.
 */
package common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ALARMDBHelperTest {

	@Test
	public void noticesAreCountedReadAndDeleted() {
		ALARMDBHelper helper = new ALARMDBHelper(RuntimeEnvironment.getApplication());
		// insert returns the new row's id, which the later queries and deletes take as a string.
		long first = helper.insert("[door][0][motion][2026-12-01 10:00]");
		long second = helper.insert("mtype=friadd&ud=7");
		assertEquals(2, helper.queryAllInfoNotRead());
		String[][] rows = helper.queryAllInfo();
		// The listing puts the newest notice first. Column 0 is the text, 1 the read flag and 2
		// the row id.
		assertEquals("mtype=friadd&ud=7", rows[0][0]);
		assertEquals(String.valueOf(second), rows[0][2]);

		String[] info = helper.queryInfoByIndex(String.valueOf(first));
		// update rewrites a notice by its text and the index field of its row, setting the read
		// flag to "1".
		helper.update(info[0], info[1], "1");
		assertEquals(1, helper.queryAllInfoNotRead());
		assertEquals("1", helper.queryAllInfo()[1][1]);
		assertEquals("[door][0][motion][2026-12-01 10:00]", helper.queryAllInfo()[1][0]);

		assertEquals(1, helper.delete(String.valueOf(second)));
		// A second delete of the same id finds nothing and returns -1 rather than 0.
		assertEquals(-1, helper.delete(String.valueOf(second)));
		assertEquals(0, helper.queryAllInfoNotRead());
		assertTrue(helper.deleteAll());
		assertEquals(0, helper.queryAllInfo().length);
		helper.cleanup();
	}
}
