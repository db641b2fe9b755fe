/*
 * Checks that DgCache passes exactly one IOException to its shutdown hook when the configured
 * cache folder is a regular file and can't be created.
 */
package com.sg.dralafen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sg.dralafen.impl.DgCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ShutdownHookTest {

    @Test
    void aCacheFolderThatCantBeCreatedCallsTheHook() throws IOException {
        File regularFile = new File(TestCaches.home("ShutdownHookTest"), "not-a-folder");
        regularFile.createNewFile();
        System.setProperty(DgCacheUtils.CACHE_DIR_PROP, regularFile.getPath());
        List<Exception> received = new ArrayList<>();
        // The hook collects the exceptions instead of failing at once, so their count can be
        // checked.
        DgCache.get().setShutdownHook(received::add);

        DgCache.get().cacheDir();

        assertTrue(received.size() == 1 && received.get(0) instanceof IOException, received.toString());
    }
}
