/*
 * Covers the static helpers that resolve the configured cache path, check disk space and report
 * the remote threshold, and the checks configurePath makes on its argument.
 */
package com.sg.dralafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sg.dralafen.impl.HomeDgCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DgCacheUtilsTest {

    private static File home;

    @BeforeAll
    static void caches() {
        home = TestCaches.home("DgCacheUtilsTest");
    }

    @Test
    void theConfiguredPathComesFromTheSystemPropertyThenTheStarterFile() throws IOException {
        File starter = new File(home, ".dg-cache/dg-start.properties");
        File elsewhere = new File(home, "elsewhere");
        FileUtils.writeStringToFile(starter, "cacheDir=" + elsewhere + "\n", "UTF-8");
        assertEquals(elsewhere.getPath(), DgCacheUtils.getConfiguredPath());

        // A path ending in .dg-cache resolves to its parent: <home>/elsewhere/.dg-cache gives
        // <home>/elsewhere.
        FileUtils.writeStringToFile(starter, "cacheDir=" + new File(elsewhere, ".dg-cache") + "\n", "UTF-8");
        assertEquals(elsewhere.getPath(), DgCacheUtils.getConfiguredPath());

        // The system property wins over the starter file and is cleared in finally so it can't
        // leak into the other tests.
        System.setProperty(DgCacheUtils.CACHE_DIR_PROP, "/from/the/jvm");
        try {
            assertEquals("/from/the/jvm", DgCacheUtils.getConfiguredPath());
        } finally {
            System.clearProperty(DgCacheUtils.CACHE_DIR_PROP);
        }
    }

    @Test
    void configurePathRefusesAnEmptyPathAndAMissingFolder() {
        // An empty path is refused as an illegal argument, and a folder that doesn't exist is
        // refused as not found.
        assertThrows(IllegalArgumentException.class, () -> HomeDgCache.get().configurePath(""));
        assertThrows(FileNotFoundException.class, () -> HomeDgCache.get().configurePath(new File(home, "missing").getPath()));
    }

    @Test
    void diskSpaceIsCheckedInExistingFoldersOnly() {
        // A missing folder reports no space even for 0 bytes, while home has room for 1 byte but
        // not for Long.MAX_VALUE.
        assertFalse(DgCacheUtils.diskSpaceAvailableIn(new File(home, "missing"), 0));
        assertTrue(DgCacheUtils.diskSpaceAvailableIn(home, 1));
        assertFalse(DgCacheUtils.diskSpaceAvailableIn(home, Long.MAX_VALUE));
        assertEquals("1000 Mb", DgCacheUtils.remoteCacheThresholdInMb());
    }
}
