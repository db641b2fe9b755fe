package com.sg.dralafen;

import com.sg.dralafen.configuration.AbstractDgPropertyBag;
import com.sg.dralafen.configuration.property.AbstractDgProperty;
import com.sg.dralafen.impl.DgCache;
import com.sg.dralafen.impl.HomeDgCache;
import com.sg.dralafen.impl.configuration.LegacyConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;

/**
 * A cache API to share common data (logs, config and such files) across the project.
 */
public abstract class AbstractCache {

    // ----------------------------------------------------------------------
    // Glances on the files
    // ----------------------------------------------------------------------

    /**
     * Ensures the cache is ready with the provided file and returns it.
     * It is recommended to use this instead of accessing the local file directly, as the
     * copy algorithms can change
     *
     * @param cachedFile the standard file asked
     * @return the corresponding actual file
     * @throws IOException in case of an error creating/accessing in the cache directory
     */
    public static File getFile(CachedFile cachedFile) throws IOException {
        // Remote files resolve against the DgCache directory and the rest against the home cache;
        // both routes check read/write on the entry.
        return cachedFile.isRemote() ? DgCache.get().getLocalFile(cachedFile) : HomeDgCache.get().getLocalFile(cachedFile);
    }

    /**
     * Returns the requested file without checking first whether the cache is set up or not
     * Access the file directly without validating reading/writing
     *
     * @param cachedFile the standard file asked
     * @return the corresponding actual file
     */
    static File getFileDirect(CachedFile cachedFile) {
        // Only the entry itself goes unchecked; cacheDir() still runs ensure() and may call the
        // shutdown hook.
        return new File(cachedFile.isRemote() ? DgCache.get().cacheDir() : HomeDgCache.get().cacheDir(), cachedFile.getFileName());
    }

    // ----------------------------------------------------------------------

    private static final String DEFAULT_CACHE_NAME = ".dg-cache";

    // Fields
    // ----------------------------------------------------------
    /**
     * The directory of the cache
     */
    private File cacheDir;

    /**
     * Whether the cache is readable and writable.
     */
    private Boolean writable;

    /**
     * The logger instance, declared here so the implementation can be inherited by children classes, but not necessary
     */
    protected final Log LOG = buildLogger();

    /**
     * Kept apart from the active hook so cacheDir() can tell whether a custom hook was ever set.
     */
    private final Consumer<Exception> defaultShutdownHook;
    private Consumer<Exception> shutdownHook;

    protected AbstractCache(String path) {
        this.cacheDir = new File(path, DEFAULT_CACHE_NAME);
        // Stays false until ensure() has confirmed write access.
        this.writable = false;

        // Set a defensive behavior by default
        defaultShutdownHook = e -> LOG.warn("Shutting down (" + e.getMessage() + ") WARNING! default hook for dg-cache, you should set your own implementation.");
        this.shutdownHook = defaultShutdownHook;
    }

    // Constructor
    protected AbstractCache(String path, String cacheDirName) {
        this(path);
        // Overrides the default directory chosen by this(path), keeping the parent and swapping
        // the name.
        this.cacheDir = new File(path, cacheDirName);

        // An existing custom-named directory is deleted, so it starts empty on each construction;
        // the default name is never deleted, only warned about.
        if(Objects.equals(cacheDirName, DEFAULT_CACHE_NAME)) {
            LOG.warn("!!! Using the default .dg-cache directory. Your configuration may be overwritten.");
        } else if(this.cacheDir.exists()) {
            try {
                FileUtils.deleteDirectory(cacheDir);
            } catch (IOException e) {
                LOG.warn("Couldn't delete previous cache dir: " + cacheDir.getAbsolutePath(), e);
            }
        }
    }

    // ----------------------------------------------------------------------

    /** Must always return an instance of the property bag */
    protected abstract AbstractDgPropertyBag getPropertyBag();

    /**
     * Used to fill a new cache directory with default files
     * @throws IOException in case of an error creating the file
     */
    protected abstract void createCacheFilesWithDefaults() throws IOException;

    /**
     * Runs from the LOG field initializer during base construction, before subclass fields are
     * assigned, so implementations must not rely on them.
     */
    protected abstract Log buildLogger();

    /**
     * @return Whether the cache directory is allowed to move
     * @see DgCache#canChangeDir()
     */
    protected abstract boolean canChangeDir();

    // Methods
    // ----------------------------------------------------------

    /**
     * Gets the value corresponding to the property given
     * This method is available so that you don't have to call getPropertyBag().get(yourProperty)
     * @param property a dg property
     *
     * @return property the associated value
     */
    public <T> T get(AbstractDgProperty<T> property) {
        return getPropertyBag().get(property);
    }

    /**
     * Sets the value to the corresponding property given
     * This method is available so that you don't have to call getPropertyBag().set(yourProperty)
     * @param property a dg property
     * @param value the new value
     */
    public <T> void set(AbstractDgProperty<T> property, T value) {
        getPropertyBag().set(property, value);
    }

    /** Reads from the configuration files and applies the configuration to this session.*/
    public final void loadConfiguration() {
        AbstractDgPropertyBag bag = getPropertyBag();

        try {
            // Check if we need to import legacy data.
            boolean importLegacy = false;
            // Existence is checked before getFile(), because getFile() creates missing directory
            // sources and would hide that they were absent.
            for(CachedFile f: bag.getSources()) {
                if(!getFileDirect(f).exists()) {
                    importLegacy = true;
                }

                // Always ensure the file integrity
                getFile(f);
            }

            // Loads first, so legacy values imported below are layered over whatever the current
            // sources held.
            bag.load();
            if(importLegacy) {
                LOG.info("Some configuration sources were missing. Attempting to import from legacy configuration...");
                // A failing legacy load is only logged; the loaded or default values stay in place
                // and nothing is persisted.
                try {
                    LegacyConfiguration legacyConfiguration = LegacyConfiguration.get();
                    legacyConfiguration.load();

                    bag.importFrom(legacyConfiguration);
                    bag.persist();
                } catch(IOException ignored) {
                    // If there's no legacy configuration, don't bother.
                    LOG.info("Unable to load legacy configuration. Falling back to default values.");
                }
            }
        } catch(IOException e) {
            // Failures in the source checks or load() go to the shutdown hook without being
            // rethrown; if the hook returns, the caller carries on.
            LOG.error("Could not load configuration!", e);
            LOG.info("Running shutdown hook...");
            shutdownHook.accept(e);
        }
    }

    /** Loads the configuration settings and persists them to the cache directory */
    public final void bootstrap() {

        // Errors here are handled inside loadConfiguration(), so persisting still runs after a
        // failed load if the hook returns.
        loadConfiguration();
        try {
            persistConfiguration();
        } catch(IOException e) {
            LOG.error("Could not persist configuration!", e);
            LOG.info("Running shutdown hook...");
            shutdownHook.accept(e);
        }
    }

    public abstract void persistConfiguration() throws IOException;

    /**
     * Gets the configured cache path from the starter configuration file
     * @return the configured cache path
     * @throws IOException if there is an error when reading or creating the starter configuration file
     */
    public final String getConfiguredPath() throws IOException {
        HomeDgCache.get();	//ensuring valid configuration exists prior to getting the file
        File conf = HomeDgCache.getFile(CachedFiles.Files.STARTER_CONFIG);
        // A new empty file loads no properties, so the first call returns HomeDgCache.PATH.
        if (!conf.exists()) {
            conf.createNewFile();
        }
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(conf)) {
            p.load(in);
        }
        String loc = p.getProperty(DgCacheUtils.CACHE_DIR_PROP);
        if (loc != null && !loc.isEmpty() ) {
            //The stored location may include the default cache dir name: if so, return its parent.
            Path path = Paths.get(loc);
            // Matches whole path elements only: "/data/.dg-cache" gives "/data", but
            // "/data/my.dg-cache" is returned unchanged.
            if (path.endsWith(DEFAULT_CACHE_NAME)) {
                return path.getParent().toString();
            }
            return path.toString();
        }
        return HomeDgCache.PATH;
    }
    
    /**
     * Changes the cache dir to the given path
     * @param path of type String that indicates the cache path to be switched to
     */
    protected void changeCacheDir(String path) {
        // Ignored without any log when moving isn't allowed.
        if(!canChangeDir()) {
            return;
        }

        // Only the parent changes: ".dg-cache" under "/home/u" moved to "/mnt/x" becomes
        // "/mnt/x/.dg-cache". Contents are not moved and writable is not reset.
        final String name = this.cacheDir.getName();
        this.cacheDir = new File(path, name);
    }
    
    protected File getLocalFile(CachedFile cachedFile) throws IOException {

        // cacheDir() ensures the cache directory before the entry is checked; a missing file is
        // only logged, a missing directory is created.
        File f = new File(this.cacheDir(), cachedFile.getFileName());
        CachedFiles.ensureReadWrite(f, cachedFile.isDirectory());
        return f;
    }

    /**
     * Updates the local cache settings  with the remote setting. The local cache location is updated and all the folders/files from remote cache location are copied to the new location.
     * @param other the remote cache
     * @return true if the import was done, returns false if the cache isn't different.
     * @throws IOException if the remote cache could not be copied
     */
    public boolean importCache(AbstractCache other) throws IOException {
        // File.equals compares the pathnames as written, so two spellings of the same directory
        // are treated as different.
        if(this.cacheDir.equals(other.cacheDir)) {
            LOG.info("Same cache import. Skipping.");
            return false;
        }

        // The parent is stored, matching getConfiguredPath(), which returns the parent of the
        // cache directory.
        String path = this.cacheDir.getParentFile().getAbsolutePath();
        LOG.info("Importing remote cache " +other.cacheDir.getAbsolutePath() +" in " + path);

        // Merges into any existing destination; the home configuration is updated only if this
        // copy does not throw.
        FileUtils.copyDirectory(other.cacheDir(), this.cacheDir);

        // Update Home Cache Settings
        HomeDgCache.get().configurePath(path);


        LOG.info("Successfully imported remote cache!");
        return true;
    }

    /**
     * Helper that ensures to get a cache directory, or runs the shutdown hook on failure.
     * @return the cache reference to share.
     */
    private File cacheDirFatal(Consumer<Exception> shutdownHook) {
        try {
            this.ensure();
        } catch(IOException e) {
            LOG.fatal("Error while retrieving the cache directory: ", e);
            LOG.info("Running shutdown hook...");
            shutdownHook.accept(e);
        }
        // Returned even when ensure() failed and the hook came back, so callers may receive a
        // missing or read-only directory.
        return this.cacheDir;
    }

    /**
     * Returns the dg cache directory. Do not use this if you do not want to share data, use {@link #getFile(CachedFile)} to access "permanent" data across the projects.
     * @return cacheDir file
     */
    public File cacheDir() {
        // Lambdas compare by identity, so this matches only while the constructor's hook is still
        // in place; it logs on every call.
        if(shutdownHook.equals(defaultShutdownHook)) {
            LOG.warn("Ensuring shutdown with the default hook. Make sure to configure a real one in your application.");
        }
        return this.cacheDirFatal(this.shutdownHook);
    }
    
    /**
     * This allows the user to plug his own callback when the cache directory can't be accessed.
     * It enables this module to be used on different softwares.
     *
     * @param shutdownHook the hook called in case of a fatal error
     */
    public void setShutdownHook(Consumer<Exception> shutdownHook) {
        LOG.debug("Updating the shutdown hook...");
        this.shutdownHook = shutdownHook;
    }

    /**
     * Ensures the cache directory exist, the corresponding files are created as well and readable/writable.
     * It can be regarded as an init from which the cache module is ready to be used.
     */
    private void ensure() throws IOException {

        // A directory that is already writable skips creation; defaults are written only when
        // mkdirs() creates the directory, never into an existing empty one.
        if(!this.cacheDir.canWrite()) {

            if(!this.cacheDir.exists()) {
                if (!this.cacheDir.mkdirs()) {
                    throw new IOException("Failed to create the cache file at "+cacheDir.getAbsolutePath());
                }
                this.createCacheFilesWithDefaults();
            }

            else if(!this.cacheDir.isDirectory()) {
                throw new IOException("A regular file with the name "+this.cacheDir.getName()+" already exists ");
            }
        }

        // Checked again because a freshly created directory may still lack write rights.
        writable = this.cacheDir.canWrite();
        if(!writable) {
            throw new IOException("The directory "+this.cacheDir.getAbsolutePath()+" is missing writing rights.");
        }
    }
}
