/*
 * Runs a client application against the cache library: it hands DgCache a settings bag and a
 * failure hook, loads the home configuration and bootstraps, stores each key=value argument,
 * persists everything once and prints the cache's location and settings.
 */
import com.sg.dralafen.CachedFile;
import com.sg.dralafen.CachedFiles;
import com.sg.dralafen.DgCacheUtils;
import com.sg.dralafen.configuration.AbstractDgPropertyBag;
import com.sg.dralafen.configuration.property.AbstractDgProperty;
import com.sg.dralafen.impl.DgCache;
import com.sg.dralafen.impl.HomeDgCache;
import com.sg.dralafen.impl.configuration.DgProperties;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Plays the client application's part: hands the library its own settings bag and shutdown hook,
 * applies the key=value arguments, persists them and prints where the cache stands.
 */
public class Example {

    /**
     * The client application's own settings, kept in the shared cache's dg-app.properties.
     */
    static class AppSettings extends AbstractDgPropertyBag {

        /**
         * The constructor registers these to APP_CONFIG and main prints them at the end, so a
         * property added here is both stored and printed.
         */
        static final AbstractDgProperty<?>[] REGISTERED = {
                DgProperties.DDM_HOST, DgProperties.DATE_FORMAT, DgProperties.POLLING_DELAY, DgProperties.XMX
        };

        AppSettings() {
            for (AbstractDgProperty<?> property : REGISTERED) {
                register(property, CachedFiles.Files.APP_CONFIG);
            }
        }

        @Override
        protected CachedFile getMainSource() {
            return CachedFiles.Files.APP_CONFIG;
        }

        @Override
        protected Log getLogger() {
            return LogFactory.getLog(AppSettings.class);
        }
    }

    public static void main(String[] args) throws IOException {
        AppSettings settings = new AppSettings();
        // The hook receives the cache's failures, such as a folder it can't create; here it only
        // prints them.
        DgCache.get().setShutdownHook(e -> System.err.println("dg-cache failed: " + e));
        DgCache.get().setPropertyBagSupplier(() -> settings);

        // The home cache holds the starter settings, cacheDir among them, which locate the shared
        // cache.
        HomeDgCache.get().loadConfiguration();
        DgCache.get().bootstrap();
        DgCacheUtils.createRollingFileAppender("dg.log", e -> System.err.println("dg.log failed: " + e));

        for (String arg : args) {
            // A limit of 2 keeps any later '=' in the value: "a=b=c" gives key "a" and value
            // "b=c".
            String[] keyValue = arg.split("=", 2);
            if (keyValue[0].equals(DgProperties.CACHE_DIR.getKey())) {
                HomeDgCache.get().set(DgProperties.CACHE_DIR, keyValue[1]);
            } else {
                settings.set(keyValue[0], keyValue[1]);
            }
        }
        // A changed cacheDir moves the shared cache to its new folder at this call.
        DgCache.get().persistConfiguration();

        System.out.println("Cache folder: " + DgCache.get().cacheDir());
        System.out.println("Configured path: " + DgCacheUtils.getConfiguredPath());
        System.out.println("Should move cache: " + DgCacheUtils.shouldMoveCache());
        // getAsString gives the stored value, which a system property of the same key does not
        // replace.
        for (AbstractDgProperty<?> property : AppSettings.REGISTERED) {
            System.out.println(property.getKey() + "=" + settings.getAsString(property));
        }
    }
}
