/*
 * Checks small rules of the utility classes. DataCache lets a null value overwrite an earlier one.
 * Util.getDistance returns a string in metres. FileCache writes to disk only what was put with the
 * persist flag set and could be serialized, so a second instance on the same directory sees only
 * those entries.
 */
package com.ralnevio.shopapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

	@Test
	public void dataCacheKeepsANullValue() {
		DataCache.getInstance().put("isLogined", "user");
		// Putting null replaces the earlier value instead of being ignored.
		DataCache.getInstance().put("isLogined", null);
		assertNull(DataCache.getInstance().get("isLogined"));
	}

	@Test
	public void distanceIsInMetres() {
		// one degree of latitude is about 111.3 km; the list shows it as "111km"
		String d = Util.getDistance(114.0, 22.0, 114.0, 23.0);
		// The string is parsed as metres; about 111,300 m divided by 1000 in integer arithmetic
		// gives 111.
		assertEquals(111, Double.valueOf(d).intValue() / 1000);
		// Identical points give 0 m.
		assertEquals(0, Double.valueOf(Util.getDistance(114.0, 22.0, 114.0, 22.0)).intValue());
	}

	@Test
	public void fileCacheKeepsSavedValuesAcrossInstances() throws Exception {
		File dir = Files.createTempDirectory("filecache").toFile();
		FileCache first = new FileCache(dir);
		first.put("push", new ArrayList<String>(Arrays.asList("a", "b")), true);
		first.put("memoryOnly", "x", false);
		// The persist flag is set, but the object cannot be serialized, so nothing reaches the
		// file.
		first.put("notSerializable", new Object(), true);

		FileCache second = new FileCache(dir);
		assertEquals(Arrays.asList("a", "b"), second.get("push"));
		// Put with the flag false, so only the first instance's memory holds it.
		assertNull(second.get("memoryOnly"));
		assertNull(second.get("notSerializable"));
		assertNull(second.get("missing"));
		// The first instance still holds the unserializable object in memory although it was never
		// saved.
		assertTrue(first.get("notSerializable") != null);
	}
}
