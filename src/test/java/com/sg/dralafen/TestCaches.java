package com.sg.dralafen;

import com.sg.dralafen.configuration.AbstractDgPropertyBag;
import com.sg.dralafen.configuration.property.AbstractDgProperty;
import com.sg.dralafen.impl.DgCache;
import com.sg.dralafen.impl.configuration.DgProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Test helpers. Each test class runs in its own JVM (see the pom), so the caches are fresh there;
 * call {@link #home(String)} from a {@code @BeforeAll} before any cache class loads.
 */
public final class TestCaches {

    private TestCaches() {}

    /**
     * Points user.home at a new empty folder under target/ and clears the cacheDir system property.
     */
    public static File home(String name) {
        File home = new File("target/test-home", name).getAbsoluteFile();
        FileUtils.deleteQuietly(home);
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        System.clearProperty(DgCacheUtils.CACHE_DIR_PROP);
        return home;
    }

    /**
     * Hands a new client bag to DgCache, with a shutdown hook that fails the test.
     */
    public static Bag install() {
        Bag bag = new Bag();
        DgCache.get().setPropertyBagSupplier(() -> bag);
        DgCache.get().setShutdownHook(e -> {
            throw new AssertionError(e);
        });
        return bag;
    }

    public static Properties read(File file) throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        return p;
    }

    /**
     * Stands in for the client application's own settings bag, kept in dg-app.properties.
     */
    public static class Bag extends AbstractDgPropertyBag {

        public Bag() {
            register(DgProperties.DDM_HOST, CachedFiles.Files.APP_CONFIG);
            register(DgProperties.DATE_FORMAT, CachedFiles.Files.APP_CONFIG);
            register(DgProperties.POLLING_DELAY, CachedFiles.Files.APP_CONFIG);
            register(DgProperties.XMX, CachedFiles.Files.APP_CONFIG);
        }

        public void registerTo(AbstractDgProperty<?> property, CachedFile source) {
            register(property, source);
        }

        @Override
        protected CachedFile getMainSource() {
            return CachedFiles.Files.APP_CONFIG;
        }

        @Override
        protected Log getLogger() {
            return LogFactory.getLog(Bag.class);
        }
    }
}
