/*
 * Bootstraps over a dg-app.properties that holds an invalid POLLING_DELAY and a custom key, with
 * one property registered to preferences.txt. It then checks what bootstrap and persist write:
 * every file with a backup, defaults in place of bad values, custom keys only in the main source,
 * and nothing for an unregistered source.
 */
package com.sg.dralafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sg.dralafen.impl.DgCache;
import com.sg.dralafen.impl.configuration.DgProperties;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PersistConfigurationTest {

    private static File home;
    private static File cache;
    private static TestCaches.Bag bag;

    @BeforeAll
    static void bootstrap() throws IOException {
        home = TestCaches.home("PersistConfigurationTest");
        cache = new File(home, ".dg-cache");
        FileUtils.writeStringToFile(new File(cache, "dg-app.properties"), "POLLING_DELAY=abc\ncustom.key=kept\n", "UTF-8");
        new File(cache, "preferences.txt").createNewFile();
        bag = TestCaches.install();
        // IDLE_LOGOUT_DELAY gives the bag a second source beside its main one.
        bag.registerTo(DgProperties.IDLE_LOGOUT_DELAY, CachedFiles.Files.PREFERENCES);

        DgCache.get().bootstrap();
    }

    @Test
    void bootstrapWritesEverySettingsFileAndItsBackup() throws IOException {
        assertEquals(home.getPath(), TestCaches.read(new File(cache, "dg-start.properties")).getProperty("cacheDir"));
        // The backup keeps the file as it was, abc included, while the rewritten files carry the
        // default 30.
        assertEquals("abc", TestCaches.read(new File(cache, "dg-app.properties.bkup")).getProperty("POLLING_DELAY"));
        assertEquals("30", TestCaches.read(new File(cache, "config.properties")).getProperty("POLLING_DELAY"));
        assertTrue(new File(cache, "config.properties.bkup").exists());

        Properties app = TestCaches.read(new File(cache, "dg-app.properties"));
        assertEquals("30", app.getProperty("POLLING_DELAY"));
        assertEquals("dd/MM/yyyy", app.getProperty("dateFormat"));
    }

    @Test
    void customKeysGoToTheMainSourceOnly() throws IOException {
        bag.persist();

        assertEquals("kept", TestCaches.read(new File(cache, "dg-app.properties")).getProperty("custom.key"));
        Properties preferences = TestCaches.read(new File(cache, "preferences.txt"));
        assertEquals("30", preferences.getProperty("IDLE_LOGOUT_DELAY"));
        // preferences.txt gets only its registered property, with the default 30.
        assertNull(preferences.getProperty("custom.key"));
    }

    @Test
    void anUnregisteredSourceIsNotWritten() throws IOException {
        // No property is registered to HOSTS in this bag, so persisting it creates no file.
        bag.persist(CachedFiles.Files.HOSTS, "");
        assertFalse(new File(cache, "dg_hosts.txt").exists());
    }
}
