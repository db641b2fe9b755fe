/*
 * Checks that createRollingFileAppender sends commons-logging output to dg.log in the cache
 * folder, and that a second call adds no second appender.
 */
package com.sg.dralafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sg.dralafen.impl.DgCache;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LogFileTest {

    @BeforeAll
    static void caches() {
        TestCaches.home("LogFileTest");
        TestCaches.install();
        // The root level is set to INFO so the info line below is not filtered out.
        Configurator.setRootLevel(Level.INFO);
    }

    @Test
    void infoLinesReachDgLogThroughOneAppender() throws IOException {
        DgCacheUtils.createRollingFileAppender("dg.log", e -> {
            throw new AssertionError(e);
        });
        // This repeats the same call; the final assertion expects one appender, and either failure
        // handler fails the test.
        DgCacheUtils.createRollingFileAppender("dg.log", e -> {
            throw new AssertionError(e);
        });
        LogFactory.getLog(LogFileTest.class).info("a line for dg.log");

        String log = FileUtils.readFileToString(new File(DgCache.get().cacheDir(), "dg.log"), "UTF-8");
        // The expected line has the level padded to five characters, then the logger name and the
        // message.
        assertTrue(log.contains("INFO  com.sg.dralafen.LogFileTest - a line for dg.log"), log);
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        assertEquals(1, context.getConfiguration().getAppenders().values().stream().filter(a -> a instanceof RollingFileAppender).count());
    }
}
