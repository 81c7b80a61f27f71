/*
 * Checks that the size-limited cache map counts a replaced value's size only once. With a limit of
 * 10 and each value's size equal to its number, replacing a key must not make room run out.
 */
package com.lge.music.data.albumart.cache;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The album art cache's map, limited by the size of what it holds. */
@RunWith(RobolectricTestRunner.class)
public class CacheHashMapTest {

    @Test
    public void replacingAValueCountsOnlyTheNewOnesSize() {
        CacheHashMap<String, Integer> cache = new CacheHashMap<>(CacheHashMap.HM_LIMIT_TYPE_SIZE, 10,
                value -> value == null ? 0 : (Integer) value);
        cache.put("Coastline", 4);
        // The same key again replaces its value. Counted once, the two keys total 4 + 4 = 8,
        // within the limit of 10. Counted twice, the total would reach 12 and push an entry out.
        cache.put("Coastline", 4);
        cache.put("Singles", 4);
        assertTrue(cache.toString(), cache.containsKey("Coastline") && cache.containsKey("Singles"));
    }
}
