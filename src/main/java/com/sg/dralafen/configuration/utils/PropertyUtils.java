/*
 * Trims leading and trailing whitespace from every value in a Properties table, leaving keys as
 * they are; AbstractDgPropertyBag.load calls it after reading each file.
 */
package com.sg.dralafen.configuration.utils;

import java.util.Collections;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertyUtils {

    private static final Log LOG = LogFactory.getLog(PropertyUtils.class);

    public static void trimProperties(Properties props) {
        // Collections.list copies the names first, so values can be rewritten during the loop;
        // propertyNames also covers keys from the defaults table, whose trimmed values land in the
        // main table.
        Collections.list(props.propertyNames()).forEach(name -> trimProperty(props, name));
    }

    private static void trimProperty(Properties props, Object name) {
        try {
            String key = (String) name;
            if (props.getProperty(key) != null) {
                String rawValue = props.getProperty(key);
                String trimmedValue = rawValue.trim();
                props.setProperty(key, trimmedValue);
            }
        } catch (Exception e) {
            LOG.error("Unable to trim the property " + name, e);
        }
    }
}
