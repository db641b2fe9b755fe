/*
 * A lazily created singleton property bag for the starter configuration. Its constructor registers
 * a fixed subset of DgProperties constants against the STARTER_CONFIG cached file, and each static
 * accessor resolves its property through the instance returned by get(). getJVMOptions turns
 * dash-prefixed keys into a map of JVM options, and a starter version found elsewhere can be
 * stored on the instance. The first static call builds the instance, so callers need no setup
 * step.
 */
package com.sg.dralafen.impl.configuration;

import com.sg.dralafen.CachedFile;
import com.sg.dralafen.CachedFiles;
import com.sg.dralafen.configuration.AbstractDgPropertyBag;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DgStartConfiguration extends AbstractDgPropertyBag {

    private static final AtomicReference<DgStartConfiguration> INSTANCE = new AtomicReference<>();
    private static final CachedFile MAIN_SOURCE = CachedFiles.Files.STARTER_CONFIG;

    public static final String STARTER_VERSION_ARG_NAME = "starter.version";

    /**
     * Synchronized so that only one thread can find INSTANCE empty and build the bag. The
     * constructor stores itself, which is why the result of the new expression is not kept.
     */
    public static synchronized DgStartConfiguration get() {
        if (INSTANCE.get() == null) new DgStartConfiguration();
        return INSTANCE.get();
    }

    /**
     * Registers thirteen properties, all against the same file. INSTANCE is set only after the
     * last register call, and any construction, including one by a subclass, replaces the stored
     * instance.
     */
    protected DgStartConfiguration() {
        register(DgProperties.CACHE_DIR, MAIN_SOURCE);
        register(DgProperties.UPDATE_URL, MAIN_SOURCE);
        register(DgProperties.DDM_HOST, MAIN_SOURCE);
        register(DgProperties.KUBERNETES_CONFIG, MAIN_SOURCE);
        register(DgProperties.SKIP_AUTO_UPDATE, MAIN_SOURCE);
        register(DgProperties.SKIP_AUTO_PROXY, MAIN_SOURCE);
        register(DgProperties.SKIP_OPTIMIZER, MAIN_SOURCE);
        register(DgProperties.HTTP_SOCKET_BUFFERSIZE, MAIN_SOURCE);
        register(DgProperties.LISTENING_PORT, MAIN_SOURCE);
        register(DgProperties.OVERRIDE_RUNNING_CHECK, MAIN_SOURCE);
        register(DgProperties.USE_SSL_FIX, MAIN_SOURCE);
        register(DgProperties.XMX, MAIN_SOURCE);
        register(DgProperties.ENFORCE_SNI, MAIN_SOURCE);
        DgStartConfiguration.INSTANCE.set(this);
    }

    @Override
    protected CachedFile getMainSource() {
        return MAIN_SOURCE;
    }

    @Override
    protected Log getLogger() {
        return LogFactory.getLog(DgStartConfiguration.class);
    }

    /**
     * Keeps only keys that begin with '-', such as -Xmx from XMX, and drops any whose lookup with
     * a null fallback gives null. If the bag holds 2048m for -Xmx, the result is {-Xmx=2048m}. A
     * new, unordered HashMap is built on each call.
     */
    public static Map<String, String> getJVMOptions() {
        Map<String, String> ret = new HashMap<>();
        DgStartConfiguration that = DgStartConfiguration.get();
        that.getKeys().stream().filter(k -> k.startsWith("-")).forEach(k -> {
            String val = that.get(k, null);
            if (null != val)
                ret.put(k, val);
        });
        return ret;
    }

    /**
     * Stays null until setDetectedStarterVersion is called.
     */
    private String detectedStarterVersion;
    public String getDetectedStarterVersion() {
        return detectedStarterVersion;
    }
    public void setDetectedStarterVersion(String detectedStarterVersion) {
        LOG.info("Registering detected Starter: " + detectedStarterVersion);
        this.detectedStarterVersion = detectedStarterVersion;
    }

    /**
     * Every static accessor goes through get(), so the first one called also constructs the
     * singleton and registers its properties.
     */
    public static String getCacheDir() {
        return get().get(DgProperties.CACHE_DIR);
    }

    public static String getUpdateUrl() {
        return get().get(DgProperties.UPDATE_URL);
    }

    public static String getDdmHost() {
        return get().get(DgProperties.DDM_HOST);
    }

    public static Boolean isKubernetesConfig() {
        return get().get(DgProperties.KUBERNETES_CONFIG);
    }

    public static Boolean skipAutoUpdate() {
        return get().get(DgProperties.SKIP_AUTO_UPDATE);
    }

    public static Boolean skipOptimizer() {
        return get().get(DgProperties.SKIP_OPTIMIZER);
    }

    public static Boolean skipAutoProxy() {
        return get().get(DgProperties.SKIP_AUTO_PROXY);
    }

    public static Integer getHttpSocketBuffersize() {
        return get().get(DgProperties.HTTP_SOCKET_BUFFERSIZE);
    }

    public static Integer getListeningPort() {
        return get().get(DgProperties.LISTENING_PORT);
    }

    public static Boolean overrideRunningCheck() {
        return get().get(DgProperties.OVERRIDE_RUNNING_CHECK);
    }

    public static Boolean useSslFix() {
        return get().get(DgProperties.USE_SSL_FIX);
    }

    public static String getXmx() {
        return get().get(DgProperties.XMX);
    }

    public static boolean getTransferBlock() {
        return get().get(DgProperties.TRANSFER_ENCRYPT_BLOCK);
    }

    public static boolean enforceSNI() {
        return get().get(DgProperties.ENFORCE_SNI);
    }

}
