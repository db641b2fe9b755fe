/*
 * Manages the application cache directory as a lazily created singleton whose path comes from
 * DgCacheUtils, working with HomeDgCache, the cache under the user's home. persistConfiguration
 * first saves the starter configuration through HomeDgCache, then backs up and rewrites the
 * application config from the property bag. migrateTo moves the cache under another parent
 * directory: back home through HomeDgCache.importCache, or into a new folder filled by
 * HomeDgCache.exportToRemoteCache. The property bag comes from a supplier that returns null until
 * setPropertyBagSupplier is called.
 */
package com.sg.dralafen.impl;

import com.sg.dralafen.AbstractCache;
import com.sg.dralafen.CachedFiles;
import com.sg.dralafen.DgCacheUtils;
import com.sg.dralafen.configuration.AbstractDgPropertyBag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DgCache extends AbstractCache {

    private static final AtomicReference<DgCache> INSTANCE = new AtomicReference<>();

    /**
     * Synchronized so that concurrent first calls build only one instance; the private constructor
     * stores itself in INSTANCE.
     */
    public static synchronized DgCache get() {
        if (INSTANCE.get() == null) {
            new  DgCache();
        }
        return INSTANCE.get();
    }

    private Supplier<AbstractDgPropertyBag> propertyBagSupplier;

    private DgCache() {
        super(DgCacheUtils.getConfiguredPath());
        propertyBagSupplier = () -> null;
        INSTANCE.set(this);
    }

    /**
     * This constructor neither stores itself in INSTANCE nor sets a property bag supplier.
     */
    public DgCache(String cacheDirName) {
        super(DgCacheUtils.getConfiguredPath(cacheDirName), cacheDirName);
    }

    protected AbstractDgPropertyBag getPropertyBag() {
        return propertyBagSupplier.get();
    }


    public void persistConfiguration() throws IOException {

        // persisting starter configuration
        HomeDgCache.get().persistConfiguration();

        // backing up configuration file
        String confContent = FileUtils.readFileToString(getFile(CachedFiles.Files.APP_CONFIG));
        // The current file is read before it is overwritten, so the backup holds the previous
        // contents; if APP_CONFIG is missing, readFileToString throws and nothing is persisted.
        FileUtils.writeStringToFile(getFile(CachedFiles.Files.APP_CONFIG_BKUP), confContent);


        // Needs setPropertyBagSupplier to have been called first, since the default supplier
        // returns null.
        getPropertyBag().persist(CachedFiles.Files.APP_CONFIG, "");

        LOG.info("Configuration successfully persisted.");

    }


    @Override
    protected boolean canChangeDir() {
        return true;
    }

    @Override
    protected void createCacheFilesWithDefaults() throws IOException {
        HomeDgCache.get().exportToRemoteCache(this);
    }



    public boolean migrateTo(File destination) throws IOException {

        // destination is the parent that will hold the cache folder, not the cache folder itself.
        if (!destination.exists() || !destination.isDirectory()) {
            throw new FileNotFoundException("File " + destination + " doesn't exist, or isn't a directory.");

        } else {

            File oldCacheDir = cacheDir();

            String path = destination.getAbsolutePath();
            // Only the folder where the cache already stands, its parent, is refused and returns
            // false.
            if (oldCacheDir.getAbsoluteFile().getParent().equals(path)) {
                LOG.warn("Attempt to move cache to the same directory. Do nothing.");
                return false;
            }

            // When the home import fails, this returns false without changing the directory.
            if (destination.getAbsolutePath().equals(HomeDgCache.PATH)) {
                LOG.info("Moving the cache back to home directory.");
                if (HomeDgCache.get().importCache(this)) {
                    changeCacheDir(path);
                    return true;
                }
                return false;
            }

            LOG.info("Migrating dg-cache to parent " + destination);

            // Keeps the current folder name under the new parent.
            File newCacheDir = new File(destination, cacheDir().getName());
            if (newCacheDir.exists()) {
                LOG.warn("Cache destination " + newCacheDir + " already exists. Deleting it.");
                // An existing folder of that name is deleted with its contents before a fresh one
                // is made.
                FileUtils.deleteDirectory(newCacheDir);
            }
            if (!newCacheDir.mkdir()) {
                throw new IOException("Could not create destination directory " + newCacheDir);
            }

            // Runs before exportToRemoteCache, which reads remote.cacheDir() to find where to
            // export.
            changeCacheDir(path);

            HomeDgCache.get().exportToRemoteCache(this);

            LOG.info("Successfully migrated the cache dir from" + oldCacheDir + " to " + newCacheDir);
            return true;
        }
    }

    @Override
    protected Log buildLogger() {
        return LogFactory.getLog(DgCache.class);
    }

    public void setPropertyBagSupplier(Supplier<AbstractDgPropertyBag> propertyBagSupplier) {
        this.propertyBagSupplier = propertyBagSupplier;
    }
}
