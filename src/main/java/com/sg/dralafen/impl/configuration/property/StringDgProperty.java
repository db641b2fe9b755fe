/*
 * Reads a text configuration value and trims surrounding whitespace; null, empty or
 * whitespace-only input gives null, so "" and "  " are treated like absence.
 */
package com.sg.dralafen.impl.configuration.property;

import com.sg.dralafen.configuration.property.AbstractDgProperty;

import javax.xml.bind.PropertyException;

/**
 * A String configuration property.
 */
public class StringDgProperty extends AbstractDgProperty<String> {

	public StringDgProperty(String key, String defaultValue, String displayName,
			String help) {
		super(key, defaultValue, displayName, help);
	}

	@Override
	public String parse(String s) throws PropertyException {
		return s != null && !s.trim().isEmpty() ? s.trim() : null;
	}

}
