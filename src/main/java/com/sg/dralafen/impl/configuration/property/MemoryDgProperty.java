/*
 * Holds a memory-size setting whose text is passed through XmxUtils.ensureXmxIsExpressedInMega
 * both when parsed and when rendered as a string. A MemoryFormatException is logged rather than
 * thrown, so bad input never fails the caller. Instead, parse yields null and getStringValue
 * yields the default string.
 */
package com.sg.dralafen.impl.configuration.property;

import com.sg.dralafen.configuration.property.AbstractDgProperty;
import com.sg.dralafen.configuration.utils.MemoryFormatException;
import com.sg.dralafen.configuration.utils.XmxUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MemoryDgProperty extends AbstractDgProperty<String> {

	public static final Log log = LogFactory.getLog(MemoryDgProperty.class);

	public MemoryDgProperty(String key, String defaultValue, String displayName,
			String help) {
		super(key, defaultValue, displayName, help);
	}

	@Override
	public String parse(String xmx) {
		// Stays null for null or empty input and when conversion fails.
		String parsedXmx = null;
		try {
			if (StringUtils.isNotEmpty(xmx)) {
				parsedXmx = XmxUtils
						.ensureXmxIsExpressedInMega(xmx);
			}
		} catch (MemoryFormatException e) {
			log.error(
					"Fail to read Xmx property, default value will be used.",
					e);
		}
		return parsedXmx;
	}

	@Override
	public String getStringValue(String from) {
		// Starting from the default string means a null input and a failed conversion both return
		// the default.
		String memoryStringValue = this.getDefaultStringValue();
		try {
			if (from != null) {
				// converting to megaoctet
				memoryStringValue = XmxUtils
						.ensureXmxIsExpressedInMega(from);
			}
		} catch (MemoryFormatException e) {
			log
					.error(
							"Fail to convert the memory, default value will be used.",
							e);
		}

		return memoryStringValue;
	}

}
