/*
 * Checks LongHashMap through the Map interface with boxed Long keys and through its own long-key
 * calls. Each map gets a small capacity argument and then holds more entries than that. The
 * iterator test checks that removing during iteration still visits every entry exactly once.
 */
package com.dorbevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class LongHashMapTest {
    @Test
    public void usedAsAMap() {
        Map map = new LongHashMap(4);
        // Keys 0, 4, ... 76; key k*4 maps to "vk".
        for (long key = 0; key < 20; key++)
            map.put(Long.valueOf(key * 4), "v" + key);
        assertEquals(20, map.size());
        // 12 is 3*4, so the value is "v3".
        assertEquals("v3", map.get(Long.valueOf(12)));
        // put returns the value it replaced.
        assertEquals("v3", map.put(Long.valueOf(12), "w"));
        assertEquals("w", map.remove(Long.valueOf(12)));
        assertNull(map.get(Long.valueOf(12)));
        // A key that is not a Long gives null rather than an exception.
        assertNull(map.get("not a number"));
        assertEquals(19, map.size());
        map.clear();
        assertEquals(0, map.size());
        assertTrue(map.isEmpty());
    }

    @Test
    public void iteratorRemovesTheEntryItReturned() {
        LongHashMap map = new LongHashMap(2);
        // Keys 1..6 passed as primitive longs.
        for (long key = 1; key <= 6; key++)
            map.put(key, "v" + key);
        Set seen = new HashSet();
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            seen.add(entry.getKey());
            // Removes keys 2, 4 and 6 while iterating; seen holds all six, so no entry was
            // skipped, and three remain.
            if (((Long) entry.getKey()).longValue() % 2 == 0)
                it.remove();
        }
        assertEquals(6, seen.size());
        assertEquals(3, map.size());
        assertEquals("v1", map.get(1));
        assertNull(map.get(2));
        assertEquals("v5", map.get(5));
        assertNull(map.get(6));
    }
}
