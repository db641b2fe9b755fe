/*
 * A lazily created singleton property bag for the legacy application config file. The private
 * constructor registers 24 DgProperties constants against APP_CONFIG_LEGACY and stores itself, and
 * get() returns that instance. Compared with DgStartConfiguration, it adds the host, URL, panel,
 * IGV, polling and report properties and leaves out KUBERNETES_CONFIG, SKIP_OPTIMIZER and
 * ENFORCE_SNI. It has no static shortcuts, so callers read values through get() and the inherited
 * lookups.
 */
package com.sg.dralafen.impl.configuration;

import com.sg.dralafen.CachedFile;
import com.sg.dralafen.CachedFiles;
import com.sg.dralafen.configuration.AbstractDgPropertyBag;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LegacyConfiguration extends AbstractDgPropertyBag {

    private static final AtomicReference<LegacyConfiguration> INSTANCE = new AtomicReference<>();
    private static final CachedFile MAIN_SOURCE = CachedFiles.Files.APP_CONFIG_LEGACY;

    /**
     * The constructor is private and the class final, so get() is the only way to obtain an
     * instance. INSTANCE is set after the last register call.
     */
    private LegacyConfiguration() {
        register(DgProperties.CACHE_DIR, MAIN_SOURCE);
        register(DgProperties.UPDATE_URL, MAIN_SOURCE);
        register(DgProperties.DDM_HOST, MAIN_SOURCE);
        register(DgProperties.SKIP_AUTO_UPDATE, MAIN_SOURCE);
        register(DgProperties.SKIP_AUTO_PROXY, MAIN_SOURCE);
        register(DgProperties.HTTP_SOCKET_BUFFERSIZE, MAIN_SOURCE);
        register(DgProperties.LISTENING_PORT, MAIN_SOURCE);
        register(DgProperties.OVERRIDE_RUNNING_CHECK, MAIN_SOURCE);
        register(DgProperties.USE_SSL_FIX, MAIN_SOURCE);
        register(DgProperties.XMX, MAIN_SOURCE);
        register(DgProperties.SGI_HOST, MAIN_SOURCE);
        register(DgProperties.DAS_HOST, MAIN_SOURCE);
        register(DgProperties.NEWS_URL, MAIN_SOURCE);
        register(DgProperties.IFU_URL, MAIN_SOURCE);
        register(DgProperties.RELEASE_NOTES_URL, MAIN_SOURCE);
        register(DgProperties.LOAD_LARGE_PANELS, MAIN_SOURCE);
        register(DgProperties.NEXTSEQ_REGEX, MAIN_SOURCE);
        register(DgProperties.NOVASEQ_REGEX, MAIN_SOURCE);
        register(DgProperties.IGV_MEMORY, MAIN_SOURCE);
        register(DgProperties.IGV_UPDATE_URL, MAIN_SOURCE);
        register(DgProperties.BAM_SERVER_PORT, MAIN_SOURCE);
        register(DgProperties.POLLING_DELAY, MAIN_SOURCE);
        register(DgProperties.IDLE_LOGOUT_DELAY, MAIN_SOURCE);
        register(DgProperties.SERIALIZE_REPORTS, MAIN_SOURCE);
        LegacyConfiguration.INSTANCE.set(this);
    }

    /**
     * Synchronized lazy creation. The constructor stores the instance itself, so later calls find
     * it set and return the same object.
     */
    public static synchronized LegacyConfiguration get() {
        if (INSTANCE.get() == null) new LegacyConfiguration();
        return INSTANCE.get();
    }

    /**
     * Returns the same file that the constructor registers every property against.
     */
    @Override
    protected CachedFile getMainSource() {
        return MAIN_SOURCE;
    }

    @Override
    protected Log getLogger() {
        return LogFactory.getLog(LegacyConfiguration.class);
    }

}
