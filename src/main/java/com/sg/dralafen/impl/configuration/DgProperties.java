/*
 * Declares every client configuration property as a static constant, each built with a key, a
 * default value, a display name and a description, and then indexes them when the class
 * initializes. A reflection pass over this class's own fields collects each static field whose
 * declared type is an AbstractDgProperty: all maps keys to properties, and settings keeps only
 * those with a display name. The property bags in this package register chosen subsets of these
 * constants against their source files. The order of declarations matters, because the indexing
 * block has to run after every constant and both collections exist.
 */
package com.sg.dralafen.impl.configuration;

import com.sg.dralafen.configuration.property.AbstractDgProperty;
import com.sg.dralafen.impl.HomeDgCache;
import com.sg.dralafen.impl.configuration.property.BooleanDgProperty;
import com.sg.dralafen.impl.configuration.property.IntegerDgProperty;
import com.sg.dralafen.impl.configuration.property.MemoryDgProperty;
import com.sg.dralafen.impl.configuration.property.PositiveIntegerDgProperty;
import com.sg.dralafen.impl.configuration.property.StringDgProperty;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Container class with a list for all the known properties that can be used in the client app, and with default values.
 */
public final class DgProperties {

    public static final String DEFAULT_DEV_URL = "https://dev.example/";
    public static final String DEFAULT_PRODUCTION_URL = "https://app.example/";

    /**
     * Kept private and ending in a slash because UPDATE_URL, NEWS_URL, IFU_URL, RELEASE_NOTES_URL,
     * HGVS_URL and IGV_UPDATE_URL append their paths directly onto it with no separator. As a
     * String it is also ignored by the reflection scan below.
     */
    private static final String DEFAULT_PRODUCTION_DIRECT_URL = "https://app.example/direct/sg/";

    /**
     * The default comes from HomeDgCache.PATH and is read once, while this class initializes, so
     * HomeDgCache is initialized first.
     */
    public static final StringDgProperty CACHE_DIR = new StringDgProperty("cacheDir", HomeDgCache.PATH, "Cache directory", "" +
            "Requires Acme DDM starter v4.\n" +
            "Changes the parent directory of the .dg-cache directory, in which Acme DDM will store cached files.");


    public static final BooleanDgProperty KUBERNETES_CONFIG = new BooleanDgProperty("kubernetes_config", false, "Acme under kubernetes", "Using kubernetes as Acme DDM server.");

    public static final StringDgProperty USER_LOGIN_HINT = new StringDgProperty("user.login.hint", "", "Last logged in user as a hint for authentication", "User won't be asked for his username each time he logs in");
    public static final BooleanDgProperty USER_CONFIRMS_LOGOUT = new BooleanDgProperty("user.confirm.logout", false, "Confirms user logout", "User can confirm logout, or chose to lock the screen instead when clicking on the shutdown icon");
    public static final BooleanDgProperty AUTOLOCK_INSTEAD_OF_LOGOUT = new BooleanDgProperty("user.autolock.not.logout", false, "Lock the application, don't logout", "After inactivity period, the screen is locked, instead of logout");

    public static final StringDgProperty CURRENT_AUTH_STRATEGY_ENDPOINT = new StringDgProperty("current.auth.strategy.endpoint", "https://app.example/ddm", "Current url to reach the authentication server, depending on the selected auth.strategy", "URL to the Acme DDM Authentication server.");
    public static final StringDgProperty CURRENT_AUTH_STRATEGY = new StringDgProperty("current.auth.strategy", "DDM_AUTH", "Authentication strategy", "Client authentication strategy (determined by calling the auth.strategy.svc.host).");
    public static final StringDgProperty AUTH_STRATEGY_PROVIDER_URL = new StringDgProperty("auth.strategy.provider.url", "https://iam.example", "Authentication strategy provider url (null or empty means service is disabled)", "URL of the service allowing to dynamically switch authentication strategies and endpoints.");

    public static final StringDgProperty DDM_HOST = new StringDgProperty("ddmhost", "https://app.example/ddm", "Acme DDM Host", "URL of the current Acme DDM server.");
    /**
     * A null description is accepted here. Because the display name is not null, this property
     * still ends up in settings.
     */
    public static final BooleanDgProperty IS_TWO_STEPS_LOGIN = new BooleanDgProperty("isTwoStepsLogin", false, "Is the 2-steps popup enabled", null);
    public static final BooleanDgProperty IS_JSON_REPORT = new BooleanDgProperty("isJsonReport", false, "Create a JSON version of the pdf report", null);

    /**
     * The default is computed once, when the class initializes, from the running JVM's
     * java.version. For example, version 17.0.2 gives the direct prefix followed by
     * lib/17.0.2/latest/.
     */
    public static final StringDgProperty UPDATE_URL = new StringDgProperty("updateUrl", DEFAULT_PRODUCTION_DIRECT_URL + "lib/" + System.getProperty("java.version") + "/latest/", "Software update URL", "URL of the current software update repository.");
    public static final BooleanDgProperty SKIP_AUTO_UPDATE = new BooleanDgProperty("skip.autoupdate", false, "Disable automatic updates", null);

    public static final BooleanDgProperty SKIP_AUTO_PROXY = new BooleanDgProperty("skip.autoproxy", false, "Disable automatic proxy configuration", null);
    public static final BooleanDgProperty SKIP_OPTIMIZER = new BooleanDgProperty("skip.optimizer", false, "Disable optimizing process at startup", "Skipping automatic roaming profiles detection, low disk space warnings, etc...");


    /**
     * Declared as IntegerDgProperty but built as PositiveIntegerDgProperty. The scan tests the
     * declared field type and not the runtime object, so IntegerDgProperty has to be an
     * AbstractDgProperty for this field to be indexed. The default of 65536 is 64 KiB.
     */
    public static final IntegerDgProperty HTTP_SOCKET_BUFFERSIZE = new PositiveIntegerDgProperty("http.socket.buffersize", 65536, "HTTP socket buffer size", null, true);
    public static final IntegerDgProperty LISTENING_PORT = new PositiveIntegerDgProperty("listeningPort", 62966, "Acme DDM port", null, true);
    /**
     * Its display name is null, so it goes into all but is kept out of settings. SGI_HOST,
     * DAS_HOST, the four direct URLs, SHOW_MEMORY_SUGGESTION and LOG_POLLING_SERVICE are handled
     * the same way.
     */
    public static final BooleanDgProperty OVERRIDE_RUNNING_CHECK = new BooleanDgProperty("overrideRunningCheck", false, null, null);
    public static final BooleanDgProperty USE_SSL_FIX = new BooleanDgProperty("USE_SSL_FIX", false, "Allow all-trusting SSL connections", null);
    public static final BooleanDgProperty ENFORCE_SNI = new BooleanDgProperty("enforceSNI", true, "Enforcing dg-app to provide the server name during TLS handshake. ",
            "" +
                    "Required to be true for some modern servers. \n" +
                    "However, some older, or mis-configured servers might cause the app to fail TLS communication." +
                    "In this case, this property must be set to false, and the jsse.enableSNIExtension must be set to false before the JVM starts, typically via the user options service or JVM parameters.");


    /**
     * The key begins with '-', and DgStartConfiguration.getJVMOptions selects keys by that leading
     * dash. Of the properties that class registers, this is the only one whose key starts that
     * way.
     */
    public static final MemoryDgProperty XMX = new MemoryDgProperty("-Xmx", "1024m", "Maximum memory", "You can change the amount of RAM memory allocated to Acme DDM.\nWe recommend at least 2048 MB allocated to Acme DDM for best performance.\nFor PCs with 8 or more GB of memory, we recommend 4096 MB.");


    public static final StringDgProperty SGI_HOST = new StringDgProperty("sgihost", "https://app.example/sgi/rest/associations", null, null);
    public static final StringDgProperty DAS_HOST = new StringDgProperty("dashost", "https://app.example/das/das/sg", null, null);

    public static final StringDgProperty NEWS_URL = new StringDgProperty("news", DEFAULT_PRODUCTION_DIRECT_URL + "dg-news.txt", null, null);
    public static final StringDgProperty IFU_URL = new StringDgProperty("ifu", DEFAULT_PRODUCTION_DIRECT_URL + "ifu", null, null);
    public static final StringDgProperty RELEASE_NOTES_URL = new StringDgProperty("releasenotes", DEFAULT_PRODUCTION_DIRECT_URL + "releasenotes", null, null);
    public static final StringDgProperty HGVS_URL = new StringDgProperty("hgvs", DEFAULT_PRODUCTION_DIRECT_URL + "annotations", null, null);

    public static final BooleanDgProperty LOAD_LARGE_PANELS = new BooleanDgProperty("loadLargePanels", true, "Load large panels", "If you are experiencing memory issues with Acme DDM while uploading large panels (WES, CES, TruSight One, HaloPlex AML), you can set this parameter to \"no\", and press the \"Clear pipelines cache\" button below.\nThis will improve performances, but disable the automatic detection of the test during the upload, and will require to select the test manually in the Upload wizard.\n");

    public static final StringDgProperty CLINICAL_RESULT_LANGUAGE = new StringDgProperty("clinicalResultsLanguage", "EN", "Clinical Results Conclusions Language", null);

    public static final BooleanDgProperty USE_NEW_VARIANT_TABLE = new BooleanDgProperty("useNewVariantTable", false, "Use new Compact Variant Table", null);
    public static final StringDgProperty NEXTSEQ_REGEX = new StringDgProperty("nextseq.regex", "^([^_]+)_(S[0-9]+)(_L[0-9]+)?_R[0-9]+_([0-9]+)\\.(.*?)$", "NextSeq files format", "Regex matching NextSeq files names.");
    public static final StringDgProperty NOVASEQ_REGEX = new StringDgProperty("novaseq.regex", "^([^_]+)_(S[0-9]+)_(.*?)_([R0-9]+)_([0-9]+)\\.(.*?)$", "NovaSeq files format", "Regex matching NovaSeq files names.");

    public static final StringDgProperty IGV_MEMORY = new StringDgProperty("IGVMemory", "-Xmx700M", "IGV Memory", "You can change the amount of RAM memory allocated to IGV when launching it from Acme DDM.");
    public static final StringDgProperty IGV_UPDATE_URL = new StringDgProperty("IGVUpdateUrl", DEFAULT_PRODUCTION_DIRECT_URL + "lib/dg3", "IGV update URL", "URL pointing to the IGV application jars and md5 checksums used by Acme DDM. You can use this parameter to use a different version of IGV, please contact Acme Labs support for details.");

    /**
     * Built as a plain IntegerDgProperty without the trailing boolean argument, unlike the
     * neighbouring ports and delays, which use PositiveIntegerDgProperty.
     */
    public static final IntegerDgProperty BAM_SERVER_PORT = new IntegerDgProperty("bamserverport", 21000, "BAM server port", null);
    public static final IntegerDgProperty POLLING_DELAY = new PositiveIntegerDgProperty("POLLING_DELAY", 30, "Server polling delay", null, true);
    public static final IntegerDgProperty IDLE_LOGOUT_DELAY = new PositiveIntegerDgProperty("IDLE_LOGOUT_DELAY", 30, "Idle logout delay", null, true);

    public static final BooleanDgProperty SERIALIZE_REPORTS = new BooleanDgProperty("serializeReports", false, "Serialize reports at runtime", "Saves a json file when pdf reports are generated, serializing the SgReport class.");
    public static final IntegerDgProperty DATA_LOADING_TIMEOUT = new PositiveIntegerDgProperty("dataLoadingTimeout", 300, "Data loading timeout", "Maximum loading time for the batch data (requests, analyses, patients, files).", true);

    public static final IntegerDgProperty PRIMERS_LOADING_TIMEOUT = new PositiveIntegerDgProperty("primersLoadingTimeout", 300, "Primers loading timeout", "Maximum loading time for the primers before retry (in seconds).", true);
    public static final IntegerDgProperty BATCH_REQUEST_LOADING_TIMEOUT = new PositiveIntegerDgProperty("batchRequestLoadingTimeout", 60, "Batch requests loading timeout", "Maximum loading time for the batch requests (in seconds).", true);
    public static final IntegerDgProperty BATCH_REQUEST_PAGE_SIZE = new PositiveIntegerDgProperty("batchRequestPageSize", 15, "Batch Analysis Request page size", "Number of batch requests that will be loaded at once in the application.", true);

    public static final BooleanDgProperty TRANSFER_ENCRYPT_BLOCK = new BooleanDgProperty("transfer.encrypt.block", false, "Transfer Encrypt Block", "Block Transfer file.");

    public static final BooleanDgProperty SHOW_MEMORY_SUGGESTION = new BooleanDgProperty("showMemorySuggestion", true, null, null);


    public static final BooleanDgProperty LOG_POLLING_SERVICE = new BooleanDgProperty("logPollingService", false, null, null);


    public static final StringDgProperty DATE_FORMAT = new StringDgProperty("dateFormat", "dd/MM/yyyy", "Date Format", null);
    public static final StringDgProperty TIME_FORMAT = new StringDgProperty("timeFormat", "24h", "Time Format", null);

    /**
     * The default keeps a literal %s placeholder, which its description says stands for a region
     * such as ch. Nothing in this class fills it in.
     */
    public static final StringDgProperty SG_APIS_BASE_URL = new StringDgProperty("sgApisUrl", "https://api-%s.example", "SG Apis URL", "URL Pointing to the SG-Apis. As optional, you can provide a string placeholder (%s) that will correspond to the region (e.g. ch).");

    public static final StringDgProperty UPLOADERV2_DOWNLOAD_URL = new StringDgProperty("uploaderV2DownloadUrl", "https://uploads.example/direct/sg/uploaderv2/sg-upload-v2-latest.jar", "Uploader V2 Download URL", "URL pointing to the Uploader V2 jar.");
    public static final StringDgProperty UPLOAD_METRICS_SERVICE_URL = new StringDgProperty("uploadMetricsUrl", "", "upload-metrics service url", "upload-metrics service url");

    /**
     * The only field declared with the narrower PositiveIntegerDgProperty type, so callers see the
     * subclass API. The scan accepts it as well because it tests with isAssignableFrom.
     */
    public static final PositiveIntegerDgProperty ALAMUT_PORT = new PositiveIntegerDgProperty("alamutPort", 10000, "Alamut listening port", "Alamut listening port", true);

    public static final StringDgProperty REPORTING_WEB_BASE_URL = new StringDgProperty("reportingWebUrl", "", "Reporting Web system base url", "Reporting Web system base url");
    public static final StringDgProperty ONCOPORTAL_WEB_BASE_URL = new StringDgProperty("oncoportalWebUrl", "", "Oncoportal Web system base url", "Oncoportal Web system base url");

    /**
     * Private so that the class is only a holder for the constants and the two lookup collections.
     */
    private DgProperties() {
    }

    /**
     * Filled by the static block and keyed by getKey(). LinkedHashMap keeps insertion order, which
     * follows the array returned by getDeclaredFields; the JDK does not promise that this array is
     * in declaration order.
     */
    public static final Map<String, AbstractDgProperty<?>> all = new LinkedHashMap<>();
    /**
     * Holds the properties with a non-null display name, in scan order, using the raw
     * AbstractDgProperty type. For example, SGI_HOST is in all but not in this list.
     */
    public static final List<AbstractDgProperty> settings = new ArrayList<>();

    static {
        // Java runs static initializers in textual order, so this block sees every constant above
        // already set. Moving it above the constants would make f.get return null, and getKey
        // would then throw. Moving the collections below it would make put hit a null map.
        for (Field f : DgProperties.class.getDeclaredFields()) {
            // Because the test uses the declared type, String fields and the all and settings
            // fields are skipped. The static check is what makes the null receiver passed to f.get
            // valid.
            if (Modifier.isStatic(f.getModifiers()) && AbstractDgProperty.class.isAssignableFrom(f.getType())) {
                try {
                    AbstractDgProperty p = (AbstractDgProperty) f.get(null);
                    // A second property with the same key would replace the first here while both
                    // stayed in settings. The keys declared above are all distinct.
                    all.put(p.getKey(), p);
                    if (p.getDisplayName() != null) {
                        settings.add(p);
                    }
                } catch (IllegalAccessException ignore) {

                }
            }
        }
    }

}
