/*
 * Uses the FileCache singleton to check three things. Entries must read back unchanged, including
 * long text. A timeout must make an entry 90 seconds old expire at 60 while -1 disables the age
 * check. clearTooOld must remove files whose modification time is more than 12 days away from now,
 * in either direction.
 */
package com.dorvira.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The reply cache's round trip, its expiry and its pruning of files past 12 days. */
@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

    @Test
    public void entriesReadBackWholeUntilTheirTimeout() {
        FileCache cache = FileCache.getInstance();
        // The cache directory may not exist yet in a fresh Robolectric sandbox, so its parent is
        // created before the first write.
        cache.getFile("entry").getParentFile().mkdirs();
        // 800 characters of multi-byte text check that a long entry reads back unchanged.
        String longText = "内容".repeat(400);
        cache.writeFile("long", longText);
        assertEquals(longText, cache.getFileToString("long", 60));
        cache.writeFile("entry", "内容");
        assertEquals("内容", cache.getFileToString("entry", 60));
        // The file's modification time is moved back 90 seconds, which places it past the 60
        // timeout while -1 still returns it.
        cache.getFile("entry").setLastModified(System.currentTimeMillis() - 90 * 1000L);
        assertNull(cache.getFileToString("entry", 60));
        assertEquals("内容", cache.getFileToString("entry", -1));
        // A missing entry gives null even when the age check is disabled.
        assertNull(cache.getFileToString("missing", -1));
    }

    @Test
    public void pruningDeletesFilesMoreThan12DaysAwayFromNow() {
        FileCache cache = FileCache.getInstance();
        long day = 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        String[] names = {"recent", "old", "future"};
        // The file 11 days old is kept. The files 13 days in the past and 13 days in the future
        // are both deleted, so pruning uses the distance from now rather than age alone.
        long[] times = {now - 11 * day, now - 13 * day, now + 13 * day};
        for (int i = 0; i < names.length; i++) {
            cache.writeFile(names[i], names[i]);
            cache.getFile(names[i]).setLastModified(times[i]);
        }
        cache.clearTooOld();
        File[] left = {cache.getFile("recent"), cache.getFile("old"), cache.getFile("future")};
        assertTrue(left[0].exists());
        assertFalse(left[1].exists());
        assertFalse(left[2].exists());
    }
}
