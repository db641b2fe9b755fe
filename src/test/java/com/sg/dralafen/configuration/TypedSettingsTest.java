/*
 * Checks how the bag turns stored strings into typed values: trimming, per-type parsing with the
 * default on bad input, memory in megabytes, a system property winning over the stored value, and
 * reset to default. The bag is never installed in DgCache, so set and get run on the bag alone.
 */
package com.sg.dralafen.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sg.dralafen.TestCaches;
import com.sg.dralafen.impl.configuration.DgProperties;
import com.sg.dralafen.impl.configuration.property.PositiveIntegerDgProperty;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TypedSettingsTest {

    private static TestCaches.Bag bag;

    @BeforeAll
    static void bag() {
        TestCaches.home("TypedSettingsTest");
        bag = new TestCaches.Bag();
    }

    @Test
    void booleansOnlyTakeTheWordsOppositeToTheirDefault() {
        // ENFORCE_SNI defaults to true: " No " is trimmed and matched regardless of case, while
        // "nope" leaves the default.
        bag.set("enforceSNI", " No ");
        assertFalse(bag.get(DgProperties.ENFORCE_SNI));
        bag.set("enforceSNI", "nope");
        assertTrue(bag.get(DgProperties.ENFORCE_SNI));

        // SKIP_AUTO_UPDATE defaults to false, so only a yes-word turns it on.
        bag.set("skip.autoupdate", "YES");
        assertTrue(bag.get(DgProperties.SKIP_AUTO_UPDATE));
        bag.set("skip.autoupdate", "sure");
        assertFalse(bag.get(DgProperties.SKIP_AUTO_UPDATE));
    }

    @Test
    void integersParseTrimmedAndABadValueGivesTheDefault() {
        bag.set("bamserverport", " 42 ");
        assertEquals(42, bag.get(DgProperties.BAM_SERVER_PORT));
        // 4x2 doesn't parse, so the default 21000 comes back.
        bag.set("bamserverport", "4x2");
        assertEquals(21000, bag.get(DgProperties.BAM_SERVER_PORT));
    }

    @Test
    void positiveIntegersRefuseZeroOnlyWhenStrict() {
        bag.set("POLLING_DELAY", "0");
        assertEquals(30, bag.get(DgProperties.POLLING_DELAY));

        // The last argument false makes it lenient: 0 is accepted, but -1 still gives the default
        // 5.
        PositiveIntegerDgProperty lenient = new PositiveIntegerDgProperty("lenient", 5, null, null, false);
        bag.set("lenient", "0");
        assertEquals(0, bag.get(lenient));
        bag.set("lenient", "-1");
        assertEquals(5, bag.get(lenient));
    }

    @Test
    void stringsAreTrimmedAndBlankGivesTheDefault() {
        bag.set("dateFormat", "  yyyy-MM-dd ");
        assertEquals("yyyy-MM-dd", bag.get(DgProperties.DATE_FORMAT));
        bag.set("dateFormat", "   ");
        assertEquals("dd/MM/yyyy", bag.get(DgProperties.DATE_FORMAT));
    }

    @Test
    void memoryIsKeptInMegabytes() {
        // 2g is stored as 2048m, so reading the raw string also gives megabytes.
        bag.set("-Xmx", "2g");
        assertEquals("2048m", bag.get(DgProperties.XMX));
        assertEquals("2048m", bag.get("-Xmx", null));
    }

    @Test
    void aSystemPropertyWinsOverTheStoredValue() {
        bag.set(DgProperties.DDM_HOST, "https://stored.example");
        System.setProperty("ddmhost", "https://jvm.example");
        try {
            assertEquals("https://jvm.example", bag.get(DgProperties.DDM_HOST));
        } finally {
            System.clearProperty("ddmhost");
        }
        // getAsString ignores the system property and returns the stored value.
        assertEquals("https://stored.example", bag.getAsString(DgProperties.DDM_HOST));
    }

    @Test
    void anUnknownKeyIsKeptAsGivenAndResetRestoresTheDefault() {
        // An unknown key has no type, so its value is kept untrimmed.
        bag.set("custom.key", " as given ");
        assertEquals(" as given ", bag.get("custom.key", null));

        bag.set(DgProperties.POLLING_DELAY, 12);
        bag.resetToDefault(DgProperties.POLLING_DELAY);
        assertEquals("30", bag.getAsString(DgProperties.POLLING_DELAY));
    }
}
