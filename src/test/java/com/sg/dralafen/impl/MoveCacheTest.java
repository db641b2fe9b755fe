/*
 * Moves the shared cache by changing cacheDir in the home cache and persisting, first to a
 * subfolder and then back to user.home. It checks that settings travel with the cache while the
 * starter file stays at home, and that migrateTo refuses the current parent and a regular file.
 */
package com.sg.dralafen.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sg.dralafen.TestCaches;
import com.sg.dralafen.impl.configuration.DgProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MoveCacheTest {

    private static File home;
    private static TestCaches.Bag bag;

    @BeforeAll
    static void caches() {
        home = TestCaches.home("MoveCacheTest");
        bag = TestCaches.install();
        DgCache.get().bootstrap();
    }

    @Test
    void aChangedCacheDirMovesTheSharedCacheAndBackHome() throws IOException {
        File sub = new File(home, "sub");
        HomeDgCache.get().set(DgProperties.CACHE_DIR, sub.getPath());
        DgCache.get().persistConfiguration();

        // After persisting, the cache sits in sub/.dg-cache with its app file, and the home
        // starter file records sub.
        assertEquals(new File(sub, ".dg-cache"), DgCache.get().cacheDir());
        assertTrue(new File(sub, ".dg-cache/dg-app.properties").exists());
        assertEquals(sub.getPath(), TestCaches.read(new File(home, ".dg-cache/dg-start.properties")).getProperty("cacheDir"));

        // This value is written while the cache is in sub and must survive the move back.
        bag.set(DgProperties.DATE_FORMAT, "yyyy-MM-dd");
        DgCache.get().persistConfiguration();
        // Back to user.home, an ancestor of the cache's folder.
        HomeDgCache.get().set(DgProperties.CACHE_DIR, home.getPath());
        DgCache.get().persistConfiguration();

        assertEquals(new File(home, ".dg-cache"), DgCache.get().cacheDir());
        assertEquals("yyyy-MM-dd", TestCaches.read(new File(home, ".dg-cache/dg-app.properties")).getProperty("dateFormat"));
        assertEquals(home.getPath(), TestCaches.read(new File(home, ".dg-cache/dg-start.properties")).getProperty("cacheDir"));
    }

    @Test
    void aMoveToTheCurrentParentOrToAFileIsRefused() throws IOException {
        File parent = DgCache.get().cacheDir().getParentFile();
        // The current parent is where the cache already lives, so migrateTo returns false.
        assertFalse(DgCache.get().migrateTo(parent));

        File file = new File(home, "plain.txt");
        file.createNewFile();
        // A regular file as the target is refused with FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> DgCache.get().migrateTo(file));
    }
}
