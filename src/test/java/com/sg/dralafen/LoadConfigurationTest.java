/*
 * Checks that loadConfiguration reads the installed bag's files, and that with no
 * dg-app.properties it imports the legacy config.properties and writes the result back as
 * dg-app.properties.
 */
package com.sg.dralafen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sg.dralafen.impl.DgCache;
import com.sg.dralafen.impl.configuration.DgProperties;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoadConfigurationTest {

    private static File cache;

    @BeforeAll
    static void caches() {
        cache = new File(TestCaches.home("LoadConfigurationTest"), ".dg-cache");
        cache.mkdirs();
    }

    @Test
    void theBagsFilesAreReadWithTrimmedValues() throws IOException {
        FileUtils.writeStringToFile(new File(cache, "dg-app.properties"), "dateFormat = yyyy-MM-dd  \nother.key=kept  \n", "UTF-8");
        TestCaches.Bag bag = TestCaches.install();

        DgCache.get().loadConfiguration();

        // Values are trimmed on load, unknown keys included, whereas set keeps an unknown key's
        // value as given.
        assertEquals("yyyy-MM-dd", bag.get("dateFormat", null));
        assertEquals("kept", bag.get("other.key", null));
    }

    @Test
    void aMissingSourceImportsTheLegacyValues() throws IOException {
        new File(cache, "dg-app.properties").delete();
        FileUtils.writeStringToFile(new File(cache, "config.properties"), "POLLING_DELAY=12\nddmhost=https://legacy.example\n-Xmx=lots\n", "UTF-8");
        TestCaches.Bag bag = TestCaches.install();

        DgCache.get().loadConfiguration();

        assertEquals(12, bag.get(DgProperties.POLLING_DELAY));
        assertEquals("https://legacy.example", bag.get(DgProperties.DDM_HOST));
        // The legacy -Xmx value lots is not kept, and the test expects 1024m in its place.
        assertEquals("1024m", bag.get("-Xmx", null));
        // The imported values are written to the new main source.
        assertEquals("12", TestCaches.read(new File(cache, "dg-app.properties")).getProperty("POLLING_DELAY"));
    }
}
