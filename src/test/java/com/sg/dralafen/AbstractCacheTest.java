/*
 * Checks where AbstractCache.getFile puts each cache entry once the cacheDir system property sets
 * a shared cache apart from user.home. Some entries go under the home's .dg-cache and others under
 * the shared folder's, directories are created on demand, and an entry already on disk as the
 * other kind is refused.
 */
package com.sg.dralafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sg.dralafen.impl.DgCache;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AbstractCacheTest {

    private static File home;
    private static File shared;

    @BeforeAll
    static void caches() {
        home = TestCaches.home("AbstractCacheTest");
        shared = new File(home, "shared");
        shared.mkdirs();
        // Points the shared cache at the shared subfolder, so the home and shared caches differ.
        System.setProperty(DgCacheUtils.CACHE_DIR_PROP, shared.getPath());
        TestCaches.install();
        // As at a client's start: the new shared cache takes the home cache's content first.
        DgCache.get().cacheDir();
    }

    @Test
    void localEntriesGoHomeAndRemoteOnesToTheSharedCache() throws IOException {
        File jobs = AbstractCache.getFile(CachedFiles.Directories.JOBS);
        File reports = AbstractCache.getFile(CachedFiles.Directories.REPORTS);

        // jobs and the starter file stay in the home cache, while reports and the app file land in
        // the shared one.
        assertEquals(new File(home, ".dg-cache/jobs"), jobs);
        assertTrue(jobs.isDirectory());
        assertEquals(new File(shared, ".dg-cache/reports"), reports);
        assertTrue(reports.isDirectory());
        assertEquals(new File(home, ".dg-cache/dg-start.properties"), AbstractCache.getFile(CachedFiles.Files.STARTER_CONFIG));
        assertEquals(new File(shared, ".dg-cache/dg-app.properties"), AbstractCache.getFile(CachedFiles.Files.APP_CONFIG));
    }

    @Test
    void anExistingEntryOfTheOtherKindIsRefused() throws IOException {
        new File(shared, ".dg-cache/preferences.txt").mkdirs();
        // getFile creates LIBS as a folder, which is then swapped for a regular file, while the
        // file entry PREFERENCES was made a folder above.
        File libs = AbstractCache.getFile(CachedFiles.Directories.LIBS);
        libs.delete();
        libs.createNewFile();

        // Each mismatch throws an IOException rather than replacing what is on disk.
        assertThrows(IOException.class, () -> AbstractCache.getFile(CachedFiles.Files.PREFERENCES));
        assertThrows(IOException.class, () -> AbstractCache.getFile(CachedFiles.Directories.LIBS));
    }
}
