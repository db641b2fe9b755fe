/*
 * Manages the cache in the user's home directory as a lazily created singleton, holding the
 * starter configuration that says where the application cache lives. persistConfiguration reads
 * that location from DgStartConfiguration and migrates the application cache through
 * DgCache.migrateTo when it has changed. Otherwise it writes the starter file and refreshes the
 * legacy configuration from DgCache's bag. exportToRemoteCache hands the home contents to an
 * application cache, then deletes the home subdirectories and the remote copies of the starter and
 * legacy files. Filling defaults here only loads the starter configuration.
 */
package com.sg.dralafen.impl;

import com.sg.dralafen.AbstractCache;
import com.sg.dralafen.CachedFile;
import com.sg.dralafen.CachedFiles;
import com.sg.dralafen.configuration.AbstractDgPropertyBag;
import com.sg.dralafen.impl.configuration.DgProperties;
import com.sg.dralafen.impl.configuration.DgStartConfiguration;
import com.sg.dralafen.impl.configuration.LegacyConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class HomeDgCache extends AbstractCache {

    private static final AtomicReference<HomeDgCache> INSTANCE = new AtomicReference<>();

    public static synchronized HomeDgCache get() {
        if (INSTANCE.get() == null) {
            new  HomeDgCache();
        }
        return INSTANCE.get();
    }

    /**
     * Read once when the class initialises; later changes to user.home are not seen.
     */
    public static final String PATH = System.getProperty("user.home");

    private HomeDgCache() {
        super(PATH);
        setShutdownHook(e -> {});
        INSTANCE.set(this);
    }


    public HomeDgCache(String cacheDirName) {
        super(PATH, cacheDirName);
    }

    @Override
    protected AbstractDgPropertyBag getPropertyBag() {
        return DgStartConfiguration.get();
    }



    public void persistConfiguration() throws IOException {

        String newLoc = DgStartConfiguration.getCacheDir();
        // An unset or empty location falls back to the home path and is stored back as CACHE_DIR.
        if (newLoc == null || newLoc.isEmpty()) {
            LOG.warn("Warning: persisting configuration with cacheDir set to null. Defaulting to " + PATH);
            newLoc = PATH;
            set(DgProperties.CACHE_DIR, newLoc);
        }

        String oldLoc = getConfiguredPath();

        // Compared as plain strings, so the same folder written two ways counts as a change.
        if (!Objects.equals(oldLoc, newLoc)){
            // After a successful migration the method returns without writing the starter or
            // legacy files; when migrateTo returns false, they are still written below.
            LOG.info("cacheDir changed, need to migrate the remote cache in " + newLoc);

            File newParent = new File(newLoc);

            if (!newParent.exists() || !newParent.isDirectory()) {
                LOG.info("Creating missing new location " + newParent);

                // mkdirs also creates any missing parent folders.
                if (!newParent.mkdirs()) {
                    throw new IOException("Could not create new location " + newParent);
                }
            }

            // check the migration is ok
            if (DgCache.get().migrateTo(newParent)) return;
        }

        // Writes only the starter file among the bag's sources.
        getPropertyBag().persist(CachedFiles.Files.STARTER_CONFIG, "");
        LOG.info("Configuration successfully persisted.");


        // Legacy support
        LOG.info("Persisting legacy configuration for backward compatibility...");

        // Copies the application bag's values for every key the legacy bag registered, before the
        // legacy file is backed up and rewritten.
        LegacyConfiguration.get().importFrom(DgCache.get().getPropertyBag());

            File  configFile= getFile(CachedFiles.Files.APP_CONFIG_LEGACY);
            // The file is created empty when missing, so the backup read below does not fail on a
            // first run.
            if (!configFile.exists()){
        configFile.createNewFile();
    }
        String  confContent = FileUtils.readFileToString(getFile(CachedFiles.Files.APP_CONFIG_LEGACY));
        FileUtils.writeStringToFile(getFile(CachedFiles.Files.APP_CONFIG_LEGACY_BKUP), confContent);
        // Writes every source the legacy bag registered, not only the legacy file.
        LegacyConfiguration.get().persist("Legacy configuration updated from dg-cache. Changes to this file will not be taken into account.");

        LOG.info("Legacy configuration updated!");

    }

    public final void configurePath(String path) throws IOException {
        // Null, empty or non-directory paths are rejected before anything is stored, so a failed
        // call leaves the bag and the file untouched.
        if (path == null || path.isEmpty()) {throw new IllegalArgumentException("Bad path for cache dir property.");}
        File check = new File(path);
        if (!check.exists() || !check.isDirectory()) throw new FileNotFoundException("Trying to set cache dir prop with a missing directory!");
        LOG.info("Configuring new cache dir: " + path);
        getPropertyBag().set(DgProperties.CACHE_DIR, path);
        getPropertyBag().persist(CachedFiles.Files.STARTER_CONFIG, "cacheDir automatically updated with value: " + path);
    }


    public final void exportToRemoteCache(final DgCache remote) throws IOException {
        LOG.info("Exporting home cache to " + remote.cacheDir().getAbsolutePath());

        // Cleanup runs only when the remote import reports success; otherwise nothing is deleted.
        if (remote.importCache(this)) {
            LOG.info("Cleaning up...");
            Arrays.asList(CachedFiles.Directories.values()).forEach(d -> {
                try {
                    // Deletes each listed subdirectory from the home cache; a failure is logged
                    // and the loop goes on.
                    FileUtils.deleteDirectory(new File(cacheDir(), d.getFileName()));
                } catch (IOException e) {
                    LOG.warn("Unable to cleanup directory " + d);
                }
            });
            for (CachedFile cf : new CachedFile[] {
                    CachedFiles.Files.STARTER_CONFIG,
                    CachedFiles.Files.APP_CONFIG_LEGACY,
                    CachedFiles.Files.APP_CONFIG_LEGACY_BKUP
            }) {
                // These files are deleted from the remote directory, not the home one; failures
                // are logged and skipped.
                File f = new File(remote.cacheDir(), cf.getFileName());
                try {
                    FileUtils.forceDelete(f);
                } catch (IOException e) {
                    LOG.warn("Unable to cleanup file " + f);
                }
            }
        }

    }


    @Override
    protected Log buildLogger() {
        return LogFactory.getLog(HomeDgCache.class);
    }

    @Override
    protected boolean canChangeDir() {
        // The home location is fixed, unlike DgCache.
        return false;
    }



    @Override
    protected void createCacheFilesWithDefaults() throws IOException {
        // Loads the starter configuration instead of writing any files.
        getPropertyBag().load();
    }

}
