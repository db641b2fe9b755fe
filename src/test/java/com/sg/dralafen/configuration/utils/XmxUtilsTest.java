/*
 * Checks that memory strings are converted to megabytes and that bad formats are refused.
 */
package com.sg.dralafen.configuration.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class XmxUtilsTest {

    @Test
    void eachUnitIsExpressedInMegabytes() throws MemoryFormatException {
        // 2G gives 2048 and 2048k gives 2: units are case-insensitive and surrounding blanks are
        // trimmed.
        assertEquals(2048, XmxUtils.extractMemoryAmountInMega(" 2G "));
        assertEquals(512, XmxUtils.extractMemoryAmountInMega("512m"));
        assertEquals(2, XmxUtils.extractMemoryAmountInMega("2048k"));
        assertEquals("3072m", XmxUtils.ensureXmxIsExpressedInMega("3g"));
    }

    @Test
    void aBadFormatIsRefused() {
        assertThrows(MemoryFormatException.class, () -> XmxUtils.extractMemoryAmountInMega("2t"));
        // checkXmxFormat refuses the leading blank that extraction trims.
        assertThrows(MemoryFormatException.class, () -> XmxUtils.checkXmxFormat(" 2g"));
    }
}
