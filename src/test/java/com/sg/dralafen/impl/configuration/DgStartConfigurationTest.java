/*
 * Checks the starter values and JVM options that DgStartConfiguration exposes once HomeDgCache has
 * loaded dg-start.properties.
 */
package com.sg.dralafen.impl.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sg.dralafen.TestCaches;
import com.sg.dralafen.impl.HomeDgCache;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

class DgStartConfigurationTest {

    @Test
    void theStarterSettingsAndJvmOptionsAreReadFromDgStartProperties() throws IOException {
        File starter = new File(TestCaches.home("DgStartConfigurationTest"), ".dg-cache/dg-start.properties");
        FileUtils.writeStringToFile(starter, "-Xmx=2g\n-Dfoo=bar\nddmhost=https://start.example \nlisteningPort=7000\nskip.autoupdate=yes\n", "UTF-8");

        HomeDgCache.get().loadConfiguration();

        // 2g becomes 2048m, and the host's trailing blank is trimmed.
        assertEquals("2048m", DgStartConfiguration.getXmx());
        assertEquals("https://start.example", DgStartConfiguration.getDdmHost());
        assertEquals(7000, DgStartConfiguration.getListeningPort());
        assertTrue(DgStartConfiguration.skipAutoUpdate());
        // enforceSNI has no entry in the file, so its default, true, is returned.
        assertTrue(DgStartConfiguration.enforceSNI());
        // The JVM options hold only the two dash-prefixed entries, with their values as written,
        // so 2g is not converted here.
        assertEquals(Map.of("-Xmx", "2g", "-Dfoo", "bar"), DgStartConfiguration.getJVMOptions());
    }
}
