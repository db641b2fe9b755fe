package com.sg.dralafen;

import com.sg.dralafen.impl.DgCache;
import com.sg.dralafen.impl.HomeDgCache;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.layout.PatternLayout;

/** 
 * Provides utility methods for common operations
 */
public final class DgCacheUtils {

    private DgCacheUtils() {}

    public static final Log LOG = LogFactory.getLog(DgCacheUtils.class);

    public static final String CACHE_DIR_PROP = "cacheDir";
    private static final String ENV_LOCATION_VAR = "DG_CACHE_HOME";
    
    /** The min size of disk space required for remote cache before preferences can be modified */
    private static final long REMOTE_CACHE_THRESHOLD = 1000*1024*1024L;

    /**
     * Returns the configured cache directory
     * @param cacheDirName name of the cache directory, or null to use the defaultHomeCacheDir
     * @return the path of the configured cache directory
     */
    public static String getConfiguredPath(String cacheDirName) {

        // env variable (always returns parent).
        String envLoc = System.getenv(ENV_LOCATION_VAR);
        // Precedence is the DG_CACHE_HOME environment variable, then the cacheDir system property,
        // then the starter configuration; the first two are returned as given, unchecked.
        if(envLoc == null) {
            envLoc = System.getProperty(CACHE_DIR_PROP);
        }
        if(envLoc != null) {
            return envLoc;
        }

        final HomeDgCache hc;
        // Null or empty uses the shared home cache; any other name builds a new HomeDgCache on
        // each call.
        if(cacheDirName == null || cacheDirName.isEmpty()) {
            hc = HomeDgCache.get();
        } else {
            hc = new HomeDgCache(cacheDirName);
        }

        try {
            return hc.getConfiguredPath();
        } catch (IOException e) {
            LOG.warn("Couldn't get the home cache configuration file. Default location selected.");
            return HomeDgCache.PATH;
        }
    }

    /**
     * Returns the configured cache directory for the default cache
     * @see #getConfiguredPath(String)
     * @return the path of the configured cache directory
     */
    public static String getConfiguredPath() {
        return getConfiguredPath(null);
    }
    
    /**
     * Checks the specified directory for the minimum required disk space
     * @param dir the cache directory file
     * @param size the threshold that is allowed
     * @return true if there is adequate disk space, false otherwise
     */
    public static boolean diskSpaceAvailableIn(File dir, long size) {
    	// Also false when the directory is missing or is a regular file, which makes
    	// shouldMoveCache() return true.
    	return dir.exists() && dir.isDirectory() && dir.getUsableSpace() >= size;
    }    

    /**
     * It is recommended to not let users modify the configuration if the remote cache is not big enough.
     * Before using this, ensure you set a remote cache in the first place.
     * @see DgCache#set
     * @return whether the remote cache is big enough to permit editing files
     * TODO property
     */
    public static boolean shouldMoveCache() {
        // cacheDir() may run the shutdown hook if the remote cache can't be prepared.
        return !diskSpaceAvailableIn(DgCache.get().cacheDir(), REMOTE_CACHE_THRESHOLD);
    }

    public static String remoteCacheThresholdInMb() {
        // 1000*1024*1024 bytes / 1024 / 1024 gives "1000 Mb".
        return (REMOTE_CACHE_THRESHOLD / 1024 / 1024) + " Mb";
    }

    /**
     * Creates a rolling file appender that stores log information to the cache directory
     * @param filename the filename to log to, inside the cache directory
     * @param handler Callback for flush errors
     */
    public static void createRollingFileAppender(String filename, Consumer<Exception> handler) {
        try {
            LoggerContext context = (LoggerContext) LogManager.getContext(false);
            Configuration configuration = context.getConfiguration();

            // Do not create the appender if already exists
            for(Appender a: configuration.getAppenders().values()) {
                if(a instanceof RollingFileAppender) {
                    // Substring match: an existing appender writing "old-dg.log" also counts as
                    // one for "dg.log".
                    if(((RollingFileAppender) a).getFileName().contains(filename)) {
                        return;
                    }
                }
            }

            // Use the same layout as what's kept of the stdout console pattern layout.
            final Appender stdout = configuration.getAppender("stdout");
            // A stdout layout that isn't a PatternLayout throws ClassCastException, which reaches
            // the handler through the outer catch.
            final String pattern = stdout == null ? "%d [%t] %-5p %c - %m%n" : ((PatternLayout) stdout.getLayout()).getConversionPattern();
            final PatternLayout layout = PatternLayout.newBuilder().withPattern(pattern).build();

            // For "dg.log" the live file is <cacheDir>/dg.log and archives are gzipped with a
            // date-hour prefix; rollover happens at 10000KB.
            RollingFileAppender rollingAppender = RollingFileAppender.newBuilder().setConfiguration(configuration)
                    .withFileName(DgCache.get().cacheDir().getAbsolutePath() + "/" + filename)
                    .withFilePattern(DgCache.get().cacheDir().getAbsolutePath() + "/%d{yyyy-MM-dd-HH}-" + filename + ".gz")
                    .withPolicy(SizeBasedTriggeringPolicy.createPolicy("10000KB"))
                    .withIgnoreExceptions(false)
                    .withImmediateFlush(true)
                    .withLayout(layout)
                    .withName("dg-log")
                    .build();
            // Started before being registered, then attached to the root logger at INFO.
            rollingAppender.start();
            configuration.addAppender(rollingAppender);
            configuration.getRootLogger().addAppender(rollingAppender, Level.INFO, null);
        } catch (Exception e) {
            // Only errors raised while setting up the appender reach the handler.
            handler.accept(e);
        }
    }
}
