package com.sg.dralafen;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lists the common files that can be accessed throughout the software.
 */
public final class CachedFiles {

    private CachedFiles() {}

    private static final Log LOG = LogFactory.getLog(CachedFiles.class);

    /**
     * Every entry is a single file; the remote flag sends it to DgCache, otherwise to the home
     * cache.
     */
    public enum Files implements CachedFile {

        APP_CONFIG_LEGACY ("config.properties", false),

        APP_CONFIG_LEGACY_BKUP ("config.properties.bkup", false),
        /**
         * Kept in the home cache because it stores where the remote cache lives.
         */
        STARTER_CONFIG("dg-start.properties", false),
        APP_CONFIG("dg-app.properties", true),
        APP_CONFIG_BKUP("dg-app.properties.bkup", true),
        PREFERENCES ("preferences.txt", true),
        PROXY_CFG ("proxyCfg.txt", true),
        VERSION(".dg-app.version", true),
        HOSTS ("dg_hosts.txt", true),
        PUBDB ("dg_pubdb.txt", true),
        LOG("dg.log", true),
        NEWS("news.txt", false),
        VARIANT_COPY("variant_copy.txt", false),
        FUSION_COPY("fusion_copy.txt", false),
        CNV_COPY("cnv_copy.txt", false),
        REPORT_SETTING("report_settings.txt", false),
        /**
         * ensureReadWrite() never creates parent folders for files, so "uploader" must already
         * exist for this file to be usable.
         */
        UPLOADER_DAEMON_LOG("uploader/sg_upload-cli_support.log", false)
        ;

        private String filename;
        private boolean remote;

        Files(String filename, boolean remote) {
            this.filename = filename;
            this.remote = remote;
        }

        @Override
        public String getFileName()     { return filename; }
        @Override
        public boolean isDirectory()    { return false; }
        @Override
        public boolean isRemote()       { return remote; }
    }

    public enum Directories implements CachedFile {
        REPORTS ("reports", true),
        JOBS ("jobs", false),

        /**
         * Named after the running JVM's java.version, read once when the enum loads, so each Java
         * version gets its own remote folder.
         */
        LIBS (System.getProperty("java.version"), true);

        private String dirname;
        private boolean remote;

        Directories(String dirname, boolean remote) {
            this.dirname = dirname;
            this.remote = remote;
        }

        @Override
        public String getFileName()     { return dirname; }
        @Override
        public boolean isDirectory()    { return true; }
        @Override
        public boolean isRemote()       { return remote; }
    }

    /**
     * Ensures that the file or directory provided has read/write permissions
     * Creates the directory if it does not exist; a missing file is only logged
     * @param f File or directory to check
     * @param dir Whether {@code f} is a file or directory
     * @throws IOException if the directory can't be created, the existing type doesn't match, or reading/writing permissions are missing
     */
    public static void ensureReadWrite(File f, boolean dir) throws IOException {
        if (!f.exists()) {
            if(dir) {
                // mkdir() creates only the last element, so a directory whose parent is missing
                // fails here.
                if (!f.mkdir()) {
                    throw new IOException("Failed to create directory at "+f.getAbsolutePath());
                }
            } else {
                // A missing file is not an error; the caller receives a File that does not exist
                // yet.
                LOG.warn(String.format("Provided file [%s] does not exist, skipping check", f));
            }
            return;
        }

        // An existing entry of the wrong kind is rejected before any permission checks.
        if (f.isDirectory() != dir) {
            throw new IOException("File " + f + " already exists but is not a "+(dir?"directory":"file"));
        }

        if(!f.canRead()) {
            throw new IOException("The file "+f.getAbsolutePath()+" is missing reading rights.");
        }

        if(!f.canWrite()) {
            throw new IOException("The file "+f.getAbsolutePath()+" is missing writing rights.");
        }
    }
}
