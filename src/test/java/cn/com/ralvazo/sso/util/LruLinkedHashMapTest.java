/*
 * Checks the access-order eviction with maxSize 2: reading a before adding c makes b the eldest,
 * so b is dropped, leaving a and then c.
 */
package cn.com.ralvazo.sso.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class LruLinkedHashMapTest {

	@Test
	public void dropsTheLeastRecentlyUsedPastMaxSize() {
		Map<String,Integer> cache = new LruLinkedHashMap<String,Integer>(2);
		cache.put("a", 1);
		cache.put("b", 2);
		cache.get("a");
		cache.put("c", 3);
		assertEquals(Arrays.asList("a", "c"), Arrays.asList(cache.keySet().toArray()));
	}
}
