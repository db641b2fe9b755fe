/*
 * Holds configuration values in one shared Properties table that is filled from several cached
 * files. Subclasses register typed properties against the file they belong to. load reads every
 * registered file that exists into the table, and a later file overwrites keys of the same name.
 * persist writes back, per file, only that file's registered keys, plus any unregistered custom
 * keys for the main source. Typed reads go through get, where a JVM system property with the same
 * key wins over the table and a parse failure falls back to the default. Properties must be
 * registered before load or persist, since both walk only registered sources.
 */
package com.sg.dralafen.configuration;

import com.sg.dralafen.CachedFile;
import com.sg.dralafen.configuration.property.AbstractDgProperty;
import com.sg.dralafen.configuration.utils.PropertyUtils;
import com.sg.dralafen.impl.DgCache;
import com.sg.dralafen.impl.configuration.DgProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.xml.bind.PropertyException;

import org.apache.commons.logging.Log;

public abstract class AbstractDgPropertyBag implements LoadableAndPersistableBag {

    /**
     * Builds a fresh sorted set on each call; persist uses it to list keys in registration order.
     */
    private final Supplier<TreeSet<Object>> propertyKeysHolderSupplier;


    /**
     * Maps each file to the properties stored in it; the LinkedHashSet keeps registration order
     * within a file, while HashMap order across files is unspecified and is the order load and
     * persist(String) visit them.
     */
    private Map<CachedFile, Set<AbstractDgProperty>> sources = new HashMap<>();

    /**
     * Keys in the order register saw them; the comparator ranks by indexOf, so a key registered
     * twice ranks at its first position.
     */
    private List<String> positions;

    /**
     * One table for all sources: keys of the same name read from two files end up as a single
     * entry.
     */
    private Properties properties = new Properties();
    protected final Log LOG;

    protected abstract CachedFile getMainSource();

    protected abstract Log getLogger();

    protected AbstractDgPropertyBag() {
        positions = new ArrayList<>();
        // Orders keys by registration position. Keys never registered all get Integer.MAX_VALUE
        // and follow in key order, so none of them is dropped as equal to another.
        propertyKeysHolderSupplier = () ->  new TreeSet<>((o1, o2) -> {
            int pos1 = positions.indexOf(o1);
            int pos2 = positions.indexOf(o2);
            if (pos1 == -1) {
                pos1 = Integer.MAX_VALUE;
            }
            if (pos2 == -1) {
                pos2 = Integer.MAX_VALUE;
            }
            if (pos1 == pos2) {
                return o1.toString().compareTo(o2.toString());
            }
            return pos1 < pos2 ? -1 : 1;
        });
        LOG = getLogger();
    }

    public <T> T get(AbstractDgProperty<T> property) {
        try {
            String systemVal = System.getProperty(property.getKey());
            // Example: with -Dkey=5 on the JVM and key=3 in the table, the system text 5 is parsed
            // and returned; a parse that yields null also falls back to the default.
            T val = systemVal == null ? property.getValue(properties.getProperty(property.getKey(), null)) : property.getValue(systemVal);
            return val == null ? property.getDefaultValue() : val;
        } catch (PropertyException e) {
            T def = property.getDefaultValue();
            LOG.error("Error while parsing property " + property, e);
            LOG.warn("Using " + def + " instead for " + property);
            return def;
        }
    }

    public <T> String getAsString(AbstractDgProperty<T> property) {
        return property.getStringValue(get(property));
    }

    public final String get(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public final Set<String> getKeys() {
        return properties.stringPropertyNames();
    }

    public final List<AbstractDgProperty> getRegisteredProperties() {
        return Collections.unmodifiableList(sources.values().stream()
                                                   .flatMap(Collection::stream)
                                                   .collect(Collectors.toList())
                                           );
    }


    /**
     * Stores the string form; a null value becomes the default's string through getStringValue,
     * which is how resetToDefault works. Logs only when the stored text actually changes.
     */
    public <T> void set(AbstractDgProperty<T> property, T value) {
        String val = property.getStringValue(value);
        String prev = (String) properties.setProperty(property.getKey(), val);
        if (prev == null || !prev.equals(val)) {
            LOG.info("Property changed: " + property + " => " + val);
        }
    }

    public <T> void set(String key, String value) {
        // Unknown keys are kept verbatim as custom properties; known ones are parsed and stored
        // through the typed set, so their text is normalised and bad input becomes the default.
        AbstractDgProperty<T> property = (AbstractDgProperty<T>) DgProperties.all.get(key);

        if (property == null) {
            LOG.info("Registering custom property: " + key + " => " + value);
            properties.setProperty(key, value);
        } else {
            T val;
            try {
                val = property.getValue(value);
            } catch (PropertyException e) {
                val = property.getDefaultValue();
                LOG.error("Error while parsing property " + property, e);
                LOG.warn("Using " + val + " instead for " + property);
            }
            set(property, val);
        }
    }

    public void resetToDefault(AbstractDgProperty property) {
        set(property, null);
    }


    protected final void register(AbstractDgProperty property, CachedFile source) {
        // Creates the file's set on first use, then adds the property to it.
        sources.compute(source, (k, oldV) -> {
            if (oldV == null) {
                oldV = new LinkedHashSet<>();
            }
            oldV.add(property);
            return oldV;
        });
        // Appending on every call fixes the order in which persist later writes keys.
        positions.add(property.getKey());
    }

    public final void load() throws IOException {
        for (CachedFile source : sources.keySet()) {

            // Files that are missing are skipped without error, so a first run with no files
            // leaves the table empty and get returns defaults.
            File src = DgCache.getFile(source);
            if (!src.exists()) continue;
            LOG.info("Loading configuration from " + src);

            try (InputStream is = new FileInputStream(src)) {
                properties.load(is);
            }
            // Trims every value in the table after each file, values read from earlier files
            // included.
            PropertyUtils.trimProperties(properties);
        }
    }

    public final void persist(CachedFile source, String comments) throws IOException {

        Set<AbstractDgProperty> props = sources.get(source);

        if (props == null) {
            LOG.warn("Tried to persist to unregistered source. Aborting.");
            return;
        }

        File src = DgCache.getFile(source);

        Properties p = new Properties() {
            @Override
            public synchronized Enumeration<Object> keys() {
                // Enumerates keys sorted by registration position, with unregistered keys after
                // them in string order.
                return Collections.enumeration(super.keySet().stream().collect(Collectors.toCollection(propertyKeysHolderSupplier)));
            }
        };

        for (AbstractDgProperty prop : sources.get(source)) {
            // Each registered value is re-parsed and re-rendered; an absent or unparsable value
            // becomes the default's string, and a null result means no line for that key.
            String val = prop.getValidString(get(prop.getKey(), null));
            if (val != null) {
                p.setProperty(prop.getKey(), val);
            }
        }

        // Identity comparison: only the exact object returned by getMainSource receives the custom
        // keys, so they are written to one file only.
        if (source == getMainSource()) {
            LOG.info("Persisting custom properties in main source...");
            for (String k : getCustomPropertiesKeys()) {
                String val = get(k, null);
                if (val == null) continue;
                p.setProperty(k, val);
            }
        }


        LOG.info("Persisting configuration to " + src);
        // Opening the stream truncates the file, so any line not set in p above is dropped from
        // it.
        try (OutputStream out = new FileOutputStream(src)) {
            p.store(out, comments);
        }
    }

    public final void persist(String comments) throws IOException {
        for (CachedFile source : sources.keySet()) {
            persist(source, comments);
        }
    }

    /**
     * With null comments, Properties.store writes no comment line, only the timestamp.
     */
    public final void persist() throws IOException { persist(null); }

    public void importFrom(AbstractDgPropertyBag other) {
        // Copies only registered keys, in registration order, reading the other bag's raw text and
        // passing it through set(String,String) for parsing.
        for (String key : positions) {
            set(key, other.get(key, null));
        }
    }

    private Set<String> getCustomPropertiesKeys() {
        // Starts from every key in the table and removes each registered key; what remains was
        // loaded or set without registration.
        Set<String> keys = new HashSet<>(getKeys());

        sources.values().stream()
               .flatMap(    Collection::stream     )
               .forEach(    prop -> keys.remove(prop.getKey())  );

        return keys;
    }

    public final Set<CachedFile> getSources() {
        // Returns the live key view of the map, not a copy.
        return sources.keySet();
    }

    public String toString() {
        return properties.toString();
    }
}
